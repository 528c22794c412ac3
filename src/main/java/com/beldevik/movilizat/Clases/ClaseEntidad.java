/*
 * Plain data holder for one publishing entity, with no logic of its own. Code that parses backend
 * JSON rows, such as the entity map's parser, fills it field by field through setters, and screens
 * that display the entity read it back through getters.
 */
package com.beldevik.movilizat.Clases;

/**
 * Entidad que publica ofertas. Sin Facebook o Twitter esos campos quedan vacíos.
 */
public class ClaseEntidad {

    private int id;
    private String company_name;
    private String city;
    private String state;
    private int user_id;
    /**
     * Key used to build a logo URL. The map parser stores "0-512" when the entity has no avatar;
     * otherwise it joins user_id, the avatar value and "512" with dashes, so user_id 12 and avatar
     * "abc" give "12-abc-512".
     */
    private String logo_entidad;
    private String ofertas_disponibles;
    /**
     * Latitude and longitude are kept as the text the backend sent and are never parsed here;
     * after a JSON null they may hold the text "null".
     */
    private String geo_lat;
    private String geo_long;
    /**
     * Built from geo_lat and geo_long only when both are non-null in the JSON. A split on the
     * comma gives two parts only in that case, because "0," splits into a single element once Java
     * drops the trailing empty string.
     */
    private String location;
    private String company_email;
    private String company_phone;
    private String company_url;
    private String address;
    private String company_acronym;
    private int company_sve;
    /**
     * The map parser calls these setters only for non-null JSON values, so a null in the JSON
     * leaves these initial values in place.
     */
    private String company_facebook = "";
    private String company_twitter = "";
    /**
     * Not filled by the map parser; it stays 0.0 until some caller sets it.
     */
    private double distancia;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getLogo_entidad() {
        return logo_entidad;
    }

    public void setLogo_entidad(String logo_entidad) {
        this.logo_entidad = logo_entidad;
    }

    public String getOfertas_disponibles() {
        return ofertas_disponibles;
    }

    public void setOfertas_disponibles(String ofertas_disponibles) {
        this.ofertas_disponibles = ofertas_disponibles;
    }

    public String getGeo_lat() {
        return geo_lat;
    }

    public void setGeo_lat(String geo_lat) {
        this.geo_lat = geo_lat;
    }

    public String getGeo_long() {
        return geo_long;
    }

    public void setGeo_long(String geo_long) {
        this.geo_long = geo_long;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCompany_email() {
        return company_email;
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }

    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany_acronym(String company_acronym) {
        this.company_acronym = company_acronym;
    }

    public void setCompany_sve(int company_sve) {
        this.company_sve = company_sve;
    }

    public String getCompany_facebook() {
        return company_facebook;
    }

    public void setCompany_facebook(String company_facebook) {
        this.company_facebook = company_facebook;
    }

    public String getCompany_twitter() {
        return company_twitter;
    }

    public void setCompany_twitter(String company_twitter) {
        this.company_twitter = company_twitter;
    }

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }
}
