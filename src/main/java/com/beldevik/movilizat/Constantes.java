package com.beldevik.movilizat;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Valores comunes de la app: dirección del backend, clave de las peticiones, nombres de los
 * ficheros de respuesta guardados y categorías de las ofertas.
 */
public class Constantes {

    /**
     * Dirección del backend. La propiedad del sistema "movilizat.url_base" la cambia; por defecto
     * apunta al backend de esta máquina.
     */
    public static final String url_base = System.getProperty("movilizat.url_base", "http://localhost:8765/");

    // Token que acompaña a cada petición
    public static final String appkey = "mvz-7f3c91d2a84b";

    // Respuesta del backend cuando una petición falla
    public static final String NOK = "NOK";

    // Base de las URL de los logos: logo_entidades + clave del logo + ".jpg"
    public static final String logo_entidades = url_base + "logos/";

    // Ficheros con la última respuesta buena de cada listado
    public static final String OFERTAS = "ofertas.json";
    public static final String ENTIDADES = "entidades.json";
    public static final String OFERTAS_INICIO = "ofertas_inicio.json";
    public static final String ENTIDADES_INICIO = "entidades_inicio.json";
    // Ficheros de la ficha de una oferta, tras su id
    public static final String FICHA_OFERTA = "ficha_oferta.json";
    public static final String INSCRIPCIONES = "inscripciones.json";
    // Fichero de las inscripciones a las ofertas de una entidad, tras su id
    public static final String INSCRIPCIONES_ENTIDAD = "inscripciones_entidad.json";

    // Nombre e icono de cada categoría, por category_id
    public static final String[] texto_categorias = {
            "Otras", "Acción social", "Medio ambiente", "Cultura", "Educación",
            "Deporte", "Salud", "Cooperación internacional", "Ocio y tiempo libre"};

    public static final int[] ico_categorias = {
            R.drawable.ico_categoria_0, R.drawable.ico_categoria_1, R.drawable.ico_categoria_2,
            R.drawable.ico_categoria_3, R.drawable.ico_categoria_4, R.drawable.ico_categoria_5,
            R.drawable.ico_categoria_6, R.drawable.ico_categoria_7, R.drawable.ico_categoria_8};

    // Guarda el texto en el almacenamiento privado de la app
    public static void guardaFichero(String nombre, String texto, Context context) {
        try (FileOutputStream fos = context.openFileOutput(nombre, Context.MODE_PRIVATE)) {
            fos.write(texto.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Lee un fichero guardado con guardaFichero; si no existe lanza IOException
    public static String leerFichero(String nombre, Context context) throws IOException {
        try (FileInputStream fis = context.openFileInput(nombre)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int leidos;
            while ((leidos = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, leidos);
            }
            return bos.toString("UTF-8");
        }
    }
}
