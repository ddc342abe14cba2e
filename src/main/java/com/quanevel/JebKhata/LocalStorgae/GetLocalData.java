/*
 * Reads lists stored as JSON strings in the app preferences and turns them back into typed lists
 * with Gson. Each getter calls loadFromPreferences with its key, which refreshes the shared data
 * and gson fields, and then parses only when the string is non-empty. Because results live in
 * fields, a getter whose key holds nothing returns whatever that instance last parsed, or the
 * field's starting value.
 */
package com.quanevel.JebKhata.LocalStorgae;

import android.content.Context;

import com.quanevel.JebKhata.Models.AllChildsInKhataModel;
import com.quanevel.JebKhata.Models.AllKhataBooksModel;
import com.quanevel.JebKhata.Models.AllTransactionsModel;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetLocalData {

    /**
     * Starts as an empty list, so getAllTransactions returns an empty list, not null, when nothing
     * is stored and nothing was parsed before.
     */
    ArrayList<AllTransactionsModel.Respones> allTransactionsArrayList = new ArrayList<>();
    /**
     * This field and allKhatabooks start as null, so on a fresh instance their getters return null
     * for a missing key.
     */
    ArrayList<AllChildsInKhataModel.Respones> allChildsList;
    ArrayList<AllKhataBooksModel.AllKhatasArrayList> allKhatabooks;
    String data = "";
    Gson gson;
    Type type;

    // Loads the JSON stored under the given key into data.
    private void loadFromPreferences(String key , Context context){
        gson = new Gson();
        // A missing key yields the default empty string, which the getters treat as no data and do
        // not parse.
        data = PreferenceConnector.getInstance(context).loadSavedPreferences(key,"");
    }

    public ArrayList<AllChildsInKhataModel.Respones> getAllChildsList(Context context , String id) {
        loadFromPreferences(id, context);
        if(!data.isEmpty()){
            // The TypeToken keeps the generic element type, so Gson builds Respones objects rather
            // than plain maps.
            type = new TypeToken<ArrayList<AllChildsInKhataModel.Respones>>(){}.getType();
            allChildsList = gson.fromJson(data, type);
        }
        return allChildsList;
    }

    public ArrayList<AllKhataBooksModel.AllKhatasArrayList> getAllKhatabooks(Context context , String id) {
        loadFromPreferences(id, context);
        if(!data.isEmpty()){
            type = new TypeToken<ArrayList<AllKhataBooksModel.AllKhatasArrayList>>(){}.getType();
            allKhatabooks = gson.fromJson(data, type);

        }
        return allKhatabooks;
    }

    public ArrayList<AllTransactionsModel.Respones> getAllTransactions(Context context , String id) {
        loadFromPreferences(id, context);

        if(!data.isEmpty()){
            type = new TypeToken<ArrayList<AllTransactionsModel.Respones>>(){}.getType();
            allTransactionsArrayList = gson.fromJson(data, type);

        }
        return allTransactionsArrayList;
    }
}
