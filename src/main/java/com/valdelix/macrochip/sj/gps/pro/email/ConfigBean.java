/*
 * Data holder for the promotional email config: top-level switches and a show size, plus one
 * ContentBean of texts per language. Its field names match the keys of the JSON kept by
 * ConfigSPUtils, so that JSON can be mapped onto it field by field.
 */
package com.valdelix.macrochip.sj.gps.pro.email;

public class ConfigBean {

    /**
     * Initial values are shown, chine_show off and show_size 10; a new instance holds these until
     * a setter runs.
     */
    private boolean show = true;
    private boolean chine_show = false;
    private int show_size = 10;
    /**
     * The default JSON in ConfigSPUtils has only an english block, so japanese stays null when
     * that default is mapped, and callers need to check for null.
     */
    private ContentBean japanese;
    private ContentBean english;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isChine_show() {
        return chine_show;
    }

    public void setChine_show(boolean chine_show) {
        this.chine_show = chine_show;
    }

    public int getShow_size() {
        return show_size;
    }

    public void setShow_size(int show_size) {
        this.show_size = show_size;
    }

    public ContentBean getJapanese() {
        return japanese;
    }

    public void setJapanese(ContentBean japanese) {
        this.japanese = japanese;
    }

    public ContentBean getEnglish() {
        return english;
    }

    public void setEnglish(ContentBean english) {
        this.english = english;
    }

    /**
     * Texts for one language: email subject, recipient address, email body, dialog message and
     * button label.
     */
    public static class ContentBean {

        private String email_title;
        private String email;
        private String email_message;
        private String dialog_message;
        private String button_text;

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getDialog_message() {
            return dialog_message;
        }

        public void setDialog_message(String dialog_message) {
            this.dialog_message = dialog_message;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmail_title() {
            return email_title;
        }

        public void setEmail_title(String email_title) {
            this.email_title = email_title;
        }

        public String getEmail_message() {
            return email_message;
        }

        public void setEmail_message(String email_message) {
            this.email_message = email_message;
        }
    }
}
