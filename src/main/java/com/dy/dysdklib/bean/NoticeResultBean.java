/*
 * Holds one server reply of status code, error text and an optional nested NotiveResult payload.
 * Every member is a plain getter or setter with no checks, so any value, including null, is stored
 * exactly as given.
 */
package com.dy.dysdklib.bean;

public class NoticeResultBean {

    /**
     * data stays null until setData is called, so callers of getData must handle a missing
     * payload.
     */
    private NotiveResult data;
    private String error;
    private String error_description;
    private int status;

    public NotiveResult getData() {
        return data;
    }

    public void setData(NotiveResult data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Declared as an inner (non-static) class, so each NotiveResult instance belongs to an
     * enclosing NoticeResultBean and cannot be created in Java without one; its getters and
     * setters touch only its own five fields.
     */
    public class NotiveResult {

        private String client_id;
        private String buoy_status;
        private int display;
        private int is_real_name;
        private String url;

        public String getClient_id() {
            return client_id;
        }

        public String getBuoy_status() {
            return buoy_status;
        }

        public void setBuoy_status(String buoy_status) {
            this.buoy_status = buoy_status;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }

        public int getDisplay() {
            return display;
        }

        public void setDisplay(int display) {
            this.display = display;
        }

        public int getIs_real_name() {
            return is_real_name;
        }

        public void setIs_real_name(int is_real_name) {
            this.is_real_name = is_real_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
