package com.beldevik.movilizat;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Recibe el token de Firebase y lo guarda donde la app lo lee: "regId" en "ah_firebase" (Splash)
 * y "registration_id" en "MisDatos" (gcm_id de InscripcionFragment). Después avisa con
 * "registrationComplete". Cada mensaje que llega se avisa con "pushNotification" y su texto.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
        getSharedPreferences("MisDatos", Context.MODE_PRIVATE).edit().putString("registration_id", token).apply();

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.setPackage(getPackageName());
        sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // envioNotificacionOferta.php manda el texto en la clave "message"
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.setPackage(getPackageName());
        pushNotification.putExtra("message", remoteMessage.getData().get("message"));
        sendBroadcast(pushNotification);
    }
}
