/*
 * Room entity for a user saved on the device; Room reads and writes the private fields through
 * these getters and setters, and the table takes the class name.
 */
package com.quanevel.JebKhata.LocalDatabase;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user saved on the device: name, phone number and image.
 */
@Entity
public class Users {

    /**
     * With autoGenerate, an id left at 0 before insert is replaced by one Room picks.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private String phone_number;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
