/*
 * Carries one demand's fields as plain Strings, each with a getter and setter and no checking or
 * parsing; every field is null until set.
 */
package com.solrino.domain;

import java.io.Serializable;

public class Demand_Info implements Serializable {
    private String DemandID;
    private String DateTime;
    private String ProblemSolver;
    private String DemandType;
    private String StatusBtn;
    private String RemarkValue;
    /**
     * These two use lower-case snake-case names, unlike the capitalized fields above, and their
     * accessors follow those names.
     */
    private String location_address;
    private String location_name;

    public String getLocation_address() {
        return location_address;
    }

    /**
     * The parameter has the field's exact name, so this. is needed; without it the line would
     * assign the parameter to itself and leave the field null.
     */
    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getDemandID() {
        return DemandID;
    }

    /**
     * Here the field is capitalized and the parameter is not, so the plain assignment reaches the
     * field.
     */
    public void setDemandID(String demandID) {
        DemandID = demandID;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getProblemSolver() {
        return ProblemSolver;
    }

    public void setProblemSolver(String problemSolver) {
        ProblemSolver = problemSolver;
    }

    public String getDemandType() {
        return DemandType;
    }

    public void setDemandType(String demandType) {
        DemandType = demandType;
    }

    public String getStatusBtn() {
        return StatusBtn;
    }

    public void setStatusBtn(String statusBtn) {
        StatusBtn = statusBtn;
    }

    public String getRemarkValue() {
        return RemarkValue;
    }

    public void setRemarkValue(String remarkValue) {
        RemarkValue = remarkValue;
    }
}
