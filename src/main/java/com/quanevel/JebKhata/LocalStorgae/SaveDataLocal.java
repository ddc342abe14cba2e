/*
 * Serializes an array with Gson into one JSON array string and stores it in the preferences under
 * id, overwriting any earlier value for that key; GetLocalData reads such keys back as typed
 * lists.
 */
package com.quanevel.JebKhata.LocalStorgae;

import android.content.Context;

import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SaveDataLocal {


    Gson gson;
    String data = "";
    ArrayList<AllChildsInKhataModel.Respones> allChildsList;

    public void saveData(Context context, Object[] obj , String id) {
        gson = new Gson();
        data = gson.toJson(obj);
        PreferenceConnector.getInstance(context).savePreferences(id, data);
    }
}
