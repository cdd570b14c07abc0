/*
 * Holds eight strings for one entry; a full constructor sets all of them, while a two-argument
 * form sets only control_name and defaults. Only defaults and finale_value can change afterwards.
 */
package com.belrovo.chatapp.getset_package;

public class LoadAllKey {
    private String control_name;
    private String defaults;
    private String control;
    private String control_caption;
    private String tag;

    private String options;
    private String help;
    private String finale_value;

    /**
     * The parameter order differs from the field declaration order: control comes first and
     * control_name second, so positional callers must follow this list and not the fields.
     */
    public LoadAllKey(String control, String control_name, String control_caption, String tag, String defaults, String options, String help, String finale_value) {
        this.control = control;
        this.control_name = control_name;
        this.control_caption = control_caption;
        this.tag = tag;

        this.defaults = defaults;
        this.options = options;
        this.help = help;
        this.finale_value = finale_value;
    }

    /**
     * Leaves control, control_caption, tag, options, help and finale_value null, so their getters
     * return null unless finale_value is later set.
     */
    public LoadAllKey(String control_name, String defaults) {
        this.control_name = control_name;
        this.defaults = defaults;
    }

    public String getControl() {
        return control;
    }

    public String getControl_name() {
        return control_name;
    }

    public String getControl_caption() {
        return control_caption;
    }

    public String getTag() {
        return tag;
    }

    public String getDefaults() {
        return defaults;
    }

    public void setDefaults(String defaults) {
        this.defaults = defaults;
    }

    public String getOptions() {
        return options;
    }

    public String getHelp() {
        return help;
    }

    public String getFinale_value() {
        return finale_value;
    }

    public void setFinale_value(String finale_value) {
        this.finale_value = finale_value;
    }
}
