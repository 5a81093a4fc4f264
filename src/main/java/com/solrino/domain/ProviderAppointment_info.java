/*
 * Holds one row of a provider's appointment list as Strings; AppointmentDetailActivity fills one
 * per JSON entry, mapping start_time to AppointmentStartTime and duration to
 * AppointmentTimeLength, and appends it to the list its adapter shows.
 */
package com.solrino.domain;

import java.io.Serializable;

public class ProviderAppointment_info implements Serializable {
    private String AppointmentID;
    private String AppointmentStatus;
    private String AppointmentStartTime;
    /**
     * Named TimeLength here but filled from the JSON key duration.
     */
    private String AppointmentTimeLength;
    private String AppointmentPrice;
    /**
     * The literal text "null" when the server sends an empty value.
     */
    private String consult_method_id;

    public String getConsult_method_id() {
        return consult_method_id;
    }

    /**
     * Stores the value as given; the replacement of an empty value with "null" is done by the
     * activity before it calls this.
     */
    public void setConsult_method_id(String consult_method_id) {
        this.consult_method_id = consult_method_id;
    }

    public String getAppointmentID() {
        return AppointmentID;
    }

    public void setAppointmentID(String appointmentID) {
        AppointmentID = appointmentID;
    }

    public String getAppointmentStatus() {
        return AppointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        AppointmentStatus = appointmentStatus;
    }

    public String getAppointmentStartTime() {
        return AppointmentStartTime;
    }

    public void setAppointmentStartTime(String appointmentStartTime) {
        AppointmentStartTime = appointmentStartTime;
    }

    public String getAppointmentTimeLength() {
        return AppointmentTimeLength;
    }

    public void setAppointmentTimeLength(String appointmentTimeLength) {
        AppointmentTimeLength = appointmentTimeLength;
    }

    public String getAppointmentPrice() {
        return AppointmentPrice;
    }

    public void setAppointmentPrice(String appointmentPrice) {
        AppointmentPrice = appointmentPrice;
    }
}
