/*
 * Plain serializable data for a change-bind prompt: a trigger flag and session id, plus a
 * description and a list of options, each with a type, text, color and index.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import java.io.Serializable;
import java.util.List;

public class ChangeBindModel implements Serializable {
    public boolean triggerChangeBind;
    public String sessionId;
    public ShowModel showModel;

    public static class ShowModel implements Serializable{
        public String desc;
        public List<OptionModel> optionModels;
    }

    public static class OptionModel implements Serializable{
        public String type;
        public String desc;
        public String color;
        public Integer index;
    }

}
