/*
 * Plain data holder for one sign-up to an offer. It holds the offer's numeric id and code, the
 * applicant's name and contact data, an interest text and a creation time, all set and read
 * through plain accessors.
 */
package com.beldevik.movilizat.Clases;

/**
 * Inscripción de una persona en una oferta. confirmed: 0 pendiente, 1 aprobada, 2 rechazada.
 */
public class ClaseInscripcion {

    private int id;
    private int offer_id;
    /**
     * Stored as a plain int with no range check, so a value outside the documented states passes
     * through unchanged.
     */
    private int confirmed;
    private String cod;
    private String offer_cod;
    private int category_id;
    /**
     * Applicant fields stay null until their setters run; the setters store the values exactly as
     * given, with no trimming or format check.
     */
    private String name;
    private String last_name;
    private String email;
    private String phone;
    private int is_volunteer;
    private String interest;
    /**
     * Kept as the raw text received. This class does no date parsing or validation, so any
     * ordering by this field compares strings.
     */
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOffer_id(int offer_id) {
        this.offer_id = offer_id;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getOffer_cod() {
        return offer_cod;
    }

    public void setOffer_cod(String offer_cod) {
        this.offer_cod = offer_cod;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIs_volunteer(int is_volunteer) {
        this.is_volunteer = is_volunteer;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
