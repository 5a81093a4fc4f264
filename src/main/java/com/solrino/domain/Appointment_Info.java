/*
 * Holds one appointment's details as text: provider, time, price, duration, status, consult
 * method, location, room and evaluation values are all Strings, each with one getter and one
 * setter. Nothing is parsed or checked, so numbers and times are kept in whatever text form the
 * caller set. Every field stays null until its setter runs, and because all fields are Strings,
 * serializing an instance keeps every value.
 */
package com.solrino.domain;

import java.io.Serializable;

/**
 * Each setter assigns the capitalized field without this.; Java names are case-sensitive, so
 * AppointmentID and appointmentID are different variables and the assignment reaches the field.
 * Renaming a parameter to match its field exactly would turn that line into a self-assignment.
 */
public class Appointment_Info implements Serializable {
    /**
     * Identifier kept as text; no format or uniqueness is enforced here.
     */
    private String AppointmentID;
    private String AppointmentProviderName;
    private String AppointmentProviderJobTitle;
    /**
     * Raw text; any date parsing or formatting happens in the code that reads it.
     */
    private String AppointmentStartTime;
    /**
     * A String, not a number, so arithmetic or sorting needs the caller to parse it, and an empty
     * value is stored as given.
     */
    private String AppointmentPrice;
    private String AppointmentProviderAvatar;
    /**
     * Also text; its unit is whatever the source supplied.
     */
    private String AppointmentDuration;
    /**
     * Free text rather than an enum, so comparisons must match the exact strings the producer
     * uses.
     */
    private String AppointmentStatus;
    /**
     * The consult method and the location each come as an ID plus a display name; nothing keeps a
     * pair consistent, so setting one half leaves the other unchanged.
     */
    private String AppointmentConsultMethodID;
    private String AppointmentConsultMethodName;
    private String AppointmentLocationID;
    private String AppointmentLocationName;
    private String AppointmentLocationAddress;
    /**
     * Room ID and password are set and read separately; nothing links them.
     */
    private String AppointmentProviderRoomID;
    private String AppointmentProviderRoomPassword;
    /**
     * The evaluation ID, score and comment form a third group; a score such as 4.5 is stored as
     * the text "4.5" and needs parsing before comparing.
     */
    private String AppointmentEvaluationID;
    private String AppointmentEvaluationScore;
    private String AppointmentEvaluationComment;

    /**
     * Getters return the stored reference unchanged, so an unset field returns null.
     */
    public String getAppointmentID() {
        return AppointmentID;
    }

    public void setAppointmentID(String appointmentID) {
        AppointmentID = appointmentID;
    }

    public String getAppointmentProviderName() {
        return AppointmentProviderName;
    }

    public void setAppointmentProviderName(String appointmentProviderName) {
        AppointmentProviderName = appointmentProviderName;
    }

    public String getAppointmentProviderJobTitle() {
        return AppointmentProviderJobTitle;
    }

    public void setAppointmentProviderJobTitle(String appointmentProviderJobTitle) {
        AppointmentProviderJobTitle = appointmentProviderJobTitle;
    }

    public String getAppointmentStartTime() {
        return AppointmentStartTime;
    }

    public void setAppointmentStartTime(String appointmentStartTime) {
        AppointmentStartTime = appointmentStartTime;
    }

    public String getAppointmentPrice() {
        return AppointmentPrice;
    }

    public void setAppointmentPrice(String appointmentPrice) {
        AppointmentPrice = appointmentPrice;
    }

    public String getAppointmentProviderAvatar() {
        return AppointmentProviderAvatar;
    }

    public void setAppointmentProviderAvatar(String appointmentProviderAvatar) {
        AppointmentProviderAvatar = appointmentProviderAvatar;
    }

    public String getAppointmentDuration() {
        return AppointmentDuration;
    }

    public void setAppointmentDuration(String appointmentDuration) {
        AppointmentDuration = appointmentDuration;
    }

    public String getAppointmentStatus() {
        return AppointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        AppointmentStatus = appointmentStatus;
    }

    public String getAppointmentConsultMethodID() {
        return AppointmentConsultMethodID;
    }

    public void setAppointmentConsultMethodID(String appointmentConsultMethodID) {
        AppointmentConsultMethodID = appointmentConsultMethodID;
    }

    public String getAppointmentConsultMethodName() {
        return AppointmentConsultMethodName;
    }

    public void setAppointmentConsultMethodName(String appointmentConsultMethodName) {
        AppointmentConsultMethodName = appointmentConsultMethodName;
    }

    public String getAppointmentLocationID() {
        return AppointmentLocationID;
    }

    public void setAppointmentLocationID(String appointmentLocationID) {
        AppointmentLocationID = appointmentLocationID;
    }

    public String getAppointmentLocationName() {
        return AppointmentLocationName;
    }

    public void setAppointmentLocationName(String appointmentLocationName) {
        AppointmentLocationName = appointmentLocationName;
    }

    public String getAppointmentLocationAddress() {
        return AppointmentLocationAddress;
    }

    public void setAppointmentLocationAddress(String appointmentLocationAddress) {
        AppointmentLocationAddress = appointmentLocationAddress;
    }

    public String getAppointmentProviderRoomID() {
        return AppointmentProviderRoomID;
    }

    public void setAppointmentProviderRoomID(String appointmentProviderRoomID) {
        AppointmentProviderRoomID = appointmentProviderRoomID;
    }

    public String getAppointmentProviderRoomPassword() {
        return AppointmentProviderRoomPassword;
    }

    public void setAppointmentProviderRoomPassword(String appointmentProviderRoomPassword) {
        AppointmentProviderRoomPassword = appointmentProviderRoomPassword;
    }

    public String getAppointmentEvaluationID() {
        return AppointmentEvaluationID;
    }

    public void setAppointmentEvaluationID(String appointmentEvaluationID) {
        AppointmentEvaluationID = appointmentEvaluationID;
    }

    public String getAppointmentEvaluationScore() {
        return AppointmentEvaluationScore;
    }

    public void setAppointmentEvaluationScore(String appointmentEvaluationScore) {
        AppointmentEvaluationScore = appointmentEvaluationScore;
    }

    public String getAppointmentEvaluationComment() {
        return AppointmentEvaluationComment;
    }

    public void setAppointmentEvaluationComment(String appointmentEvaluationComment) {
        AppointmentEvaluationComment = appointmentEvaluationComment;
    }
}
