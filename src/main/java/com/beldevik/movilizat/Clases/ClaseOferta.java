/*
 * Plain data holder for one volunteering offer: its identity and owner, category, dates, place,
 * volunteer count and several descriptive texts. The offer map fills only id, company_id and cod,
 * so on objects built there every other field stays null or zero.
 */
package com.beldevik.movilizat.Clases;

/**
 * Oferta de voluntariado tal como la envía el backend. location es "lat,long", o "0," sin coordenadas.
 */
public class ClaseOferta {

    /**
     * The id is a String while company_id is an int. The map parser reads it with getString, and
     * the map passes it unchanged to FichaOferta.idOferta.
     */
    private String id;
    private int company_id;
    /**
     * Used as an index into Constantes.texto_categorias and ico_categorias, which have nine
     * entries each, so the valid values are 0 to 8. Nothing here enforces that range.
     */
    private int category_id;
    private String cod;
    /**
     * Both dates are kept as text; nothing here parses them or checks that the end comes after the
     * start.
     */
    private String start_date;
    private String end_date;
    private String ciudad;
    private String logo_entidad;
    private int confirmed;
    private int num_volunteers;
    private String description;
    /**
     * As with ClaseEntidad, a split on the comma gives two parts only when both coordinates are
     * present, because "0," yields a single element.
     */
    private String location;
    private int offer_sve;
    /**
     * Stays 0.0 until a caller sets it; no code in this class computes it.
     */
    private double distancia;
    private String schedule;
    private String target;
    private String profile;
    private String tareas;
    private String learning;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getLogo_entidad() {
        return logo_entidad;
    }

    public void setLogo_entidad(String logo_entidad) {
        this.logo_entidad = logo_entidad;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public int getNum_volunteers() {
        return num_volunteers;
    }

    public void setNum_volunteers(int num_volunteers) {
        this.num_volunteers = num_volunteers;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getOffer_sve() {
        return offer_sve;
    }

    public void setOffer_sve(int offer_sve) {
        this.offer_sve = offer_sve;
    }

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getTareas() {
        return tareas;
    }

    public void setTareas(String tareas) {
        this.tareas = tareas;
    }

    public String getLearning() {
        return learning;
    }

    public void setLearning(String learning) {
        this.learning = learning;
    }
}
