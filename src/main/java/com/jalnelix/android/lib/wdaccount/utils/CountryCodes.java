/*
 * Loads the list of country dial codes once per process, from a remote call or, when that fails or
 * returns nothing, from a bundled asset. The JSON array it gets is parsed into static collections
 * that callers read directly. These collections are a flat list of entries, maps between numeric
 * code and name, runs of entries grouped by their "i" value, and each run's index.
 * loadCountryCodes must run first; until a parse finishes, the collections stay empty and
 * getCountryName falls back to its fixed cases.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.model.LoginParams;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CountryCodes {

    /**
     * Every parsed entry in input order; title holds the "i" value, type the integer "c" code and
     * url the "n" name.
     */
    public static List<LoginParams> countries = new ArrayList<LoginParams>();
    /**
     * Code string to name; when a code repeats, the first entry's name is kept.
     */
    public static Map<String, String> codeNames = new HashMap<String, String>();
    /**
     * Name to code string; when a name repeats, the last entry's code wins.
     */
    public static Map<String, String> nameCodes = new HashMap<String, String>();
    /**
     * Runs of consecutive entries sharing an "i" value (compared ignoring case), one list per run,
     * in input order.
     */
    public static List<List<LoginParams>> groups = new ArrayList<List<LoginParams>>();
    /**
     * Maps each run's "i" value to its index in groups; e.g. initials A, A, B give groups
     * [[A,A],[B]] and positions {A=0, B=1}.
     */
    public static Map<String, Integer> positions = new HashMap<String, Integer>();

    /**
     * loaded is read outside the lock, hence volatile; started is only touched under the class
     * lock and, once set, keeps later calls from starting another fetch.
     */
    private static volatile boolean loaded = false;
    private static boolean started = false;

    /**
     * Fetches the list from the server and falls back to the bundled asset on failure. Only the
     * first call starts a fetch; later calls return at once.
     */
    public static void loadCountryCodes(final Context context) {
        // Checking and setting started under one lock stops two concurrent first calls from both
        // starting a fetch.
        synchronized (CountryCodes.class) {
            if (loaded || started) {
                return;
            }
            started = true;
        }
        try {
            // The result arrives through the callback; the collections fill only when one of its
            // methods runs.
            ThorManager.getInstance().getService(CountryCodeApi.class).fetchCountryCodes(new ThorCallback<String>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, String s) {
                    parseCountryCodes(context, s);
                    // The flag is set only after parsing; started already keeps other calls from
                    // starting another fetch.
                    loaded = true;
                }

                @Override
                public void onFailure(ThorException e) {
                    // An empty string makes parseCountryCodes read the bundled asset instead.
                    parseCountryCodes(context, "");
                    loaded = true;
                }
            });
        }catch(Exception e){
            // If getting the service or issuing the call throws, the asset is parsed on the
            // calling thread.
            e.printStackTrace();
            loaded = true;
            parseCountryCodes(context, "");
        }
    }

    /**
     * Appends to the shared static collections and never clears them; the started guard in
     * loadCountryCodes keeps it to one run. Errors are logged or printed, never thrown to the
     * caller.
     */
    private static void parseCountryCodes(Context context, String countryCodesStr){
        List<LoginParams> group = new ArrayList<LoginParams>();
        InputStream inputStream = null;
        int group_position = 0;
        try {
            String preTitle = "";
            // Null or empty input, as passed on server failure, switches to the bundled asset.
            if(TextUtils.isEmpty(countryCodesStr)) {
                inputStream = context.getAssets().open("zh_zero_code.txt");
                countryCodesStr = StreamUtils.readString(inputStream);
            }
            // An empty asset leaves every collection empty.
            if(TextUtils.isEmpty(countryCodesStr)){
                return ;
            }
            // Malformed JSON throws here and is caught below, so nothing is added.
            JSONArray jsonArray = new JSONArray(countryCodesStr);
            for(int i = 0; i < jsonArray.length();i++) {
                // A bad entry is logged and skipped, so the remaining entries still load.
                try {
                    LoginParams temp = new LoginParams();
                    temp.type = jsonArray.getJSONObject(i).getInt("c");
                    temp.title = jsonArray.getJSONObject(i).getString("i");
                    temp.url = jsonArray.getJSONObject(i).getString("n");
                    countries.add(temp);
                    if(!codeNames.containsKey(temp.type + "")) {
                        codeNames.put(temp.type + "", temp.url);
                    }

                    nameCodes.put(temp.url, temp.type + "");

                    String category = jsonArray.getJSONObject(i).getString("i");//首字母
                    // Same initial as the previous entry, so the entry joins the current run; its
                    // title is the run's first spelling of the initial.
                    if (preTitle.equalsIgnoreCase(category)) {// 第二次以及之后的，添加到现有的item
                        LoginParams countryCode = new LoginParams();
                        countryCode.title = preTitle;
                        countryCode.type = jsonArray.getJSONObject(i).getInt("c");
                        countryCode.url = jsonArray.getJSONObject(i).getString("n");
                        group.add(countryCode);
                    } else {
                        // A new initial starts a run: record its group index, flush the finished
                        // run, then seed a new one. An initial that reappears after a different
                        // one starts another run and overwrites its positions entry.
                        preTitle = category;
                        positions.put(preTitle, group_position++);
                        //添加上一个
                        if (group.size() > 0) {
                            groups.add(group);
                            group = new ArrayList<LoginParams>();
                        }
                        //添加新的头部
                        LoginParams countryCode = new LoginParams();
                        countryCode.title = preTitle;
                        countryCode.type = jsonArray.getJSONObject(i).getInt("c");
                        countryCode.url = jsonArray.getJSONObject(i).getString("n");
                        group.add(countryCode);
                    }

                    // The last entry has no later change of initial to flush its run, so it is
                    // flushed here.
                    if (i == jsonArray.length() - 1) {
                        groups.add(group);
                    }
                }catch (Exception e) {
                    UiUtils.getLogger().error("load default category error", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(null != inputStream){
                try{
                    inputStream.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Codes 1, 44, 39 and 64 come from string resources, and negative codes from the invalid-name
     * resource, before the parsed map is consulted. An unknown non-negative code, including any
     * code before loading finishes, gets the fixed literal.
     */
    public static String getCountryName(Context context,int code) {
        if(code == 1) {
            return context.getString(AppResources.StringIds.countryName1);
        } else if(code == 44) {
            return context.getString(AppResources.StringIds.countryName44);
        } else if(code == 39) {
            return context.getString(AppResources.StringIds.countryName39);
        }else if(code == 64) {
            return context.getString(AppResources.StringIds.countryName64);
        } else if(code < 0) {
            return context.getString(AppResources.StringIds.invalidCountryName);
        }else if(codeNames != null && codeNames.containsKey(code + "")) {
            return codeNames.get(code + "");
        }else{
            return "中国大陆";
        }
    }

    /**
     * Expects the code as a decimal string, matching the keys built from the integer codes.
     */
    public static boolean isKnownCode(String code) {
        return codeNames != null && codeNames.containsKey(code);

    }

    /**
     * Compares against title, which holds the "i" value rather than the "n" name; returns the
     * first match's index, or -1 when none matches.
     */
    public static int findCountryIndex(String countryName) {
        for(LoginParams params: countries) {
            if(params.title.equals(countryName)) {
                return countries.indexOf(params);
            }
        }
        return -1;
    }

    /**
     * Service contract resolved by ThorManager; the annotation binds the method to the remote
     * "get.countrycodes" API, whose result is handed over as a raw JSON string.
     */
    interface CountryCodeApi{
        @ThorApi(name = "get.countrycodes", scope = "passport", version = "1.0")
        void fetchCountryCodes(ThorCallback<String> callback);
    }

}
