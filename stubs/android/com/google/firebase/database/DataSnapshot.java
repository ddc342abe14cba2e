// Stand-in for the Firebase Realtime Database's snapshot (see FirebaseDatabase). As Firebase does,
// getValue fills a bean through its setters: key "updateTitle" goes to setUpdateTitle.
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        // Unlike Firebase, a non-object value gives null even for String.class.
        if (value == null || !value.isJsonObject()) {
            return null;
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    // Only String setters are set; Firebase also sets fields and other types.
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                            && method.getParameterTypes()[0] == String.class) {
                        method.invoke(bean, entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
