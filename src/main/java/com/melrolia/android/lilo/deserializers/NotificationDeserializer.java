/*
 * Turns a notification JSON object into a Notification. It reads the common fields senderId,
 * senderType and createdTs, then uses the type string to pick both the NotificationType and which
 * payload fields to copy. Payload values are stored as text through NotificationPayload setters,
 * whatever their JSON type. An unmatched type leaves the type null and the payload empty.
 */
package com.melrolia.android.lilo.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.melrolia.android.lilo.enums.NotificationType;
import com.melrolia.android.lilo.models.Notification;
import com.melrolia.android.lilo.models.NotificationPayload;

import java.io.IOException;

public class NotificationDeserializer extends JsonDeserializer<Notification>{
    @Override
    public Notification deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {


        ObjectCodec oc = p.getCodec();
        JsonNode node = oc.readTree(p);

        // These top-level fields are required. JsonNode.get returns null for a missing key, so a
        // missing field throws NullPointerException.
        String senderId = node.get("senderId").asText();
        String senderType = node.get("senderType").asText();
        // asLong converts numbers or numeric text, so 1700 and "1700" both give 1700; it yields 0
        // for a value it cannot convert.
        long createdTs = node.get("createdTs").asLong();
        NotificationType type = null;
        NotificationPayload notificationPayload = new NotificationPayload();

        // nodePayload is null when the object has no payload. Cases that read it without a check
        // then fail, while an unmatched type never touches it.
        JsonNode nodePayload = node.get("payload");

        switch (node.get("type").asText()){

            case "SOS":
                type = NotificationType.SOS;
                // Coordinates are kept as text: {"lat": 1.5} stores "1.5".
                notificationPayload.setLat(nodePayload.get("lat").asText());
                notificationPayload.setLon(nodePayload.get("lon").asText());
                break;
            case "PIC":
                type = NotificationType.PIC;

                // For PIC the url is optional; when it is absent, picUrl stays unset.
                if(nodePayload.get("url")!= null) {
                    notificationPayload.setPicUrl(nodePayload.get("url").asText());
                }
                break;
            case "REJECT":
                type = NotificationType.REJECT;
                // REJECT requires a number field in the payload.
                notificationPayload.setNumber(nodePayload.get("number").asText());
                break;
            case "VOICE":
                type = NotificationType.VOICE;
                // VOICE requires both id and url; either one missing throws.
                notificationPayload.setId(nodePayload.get("id").asText());
                notificationPayload.setUrl(nodePayload.get("url").asText());
                break;
            case "SMS":
                type = NotificationType.SMS;

                // For SMS the sender and the body are each optional and set independently.
                if(nodePayload.get("from")!= null) {
                    notificationPayload.setSmsSender(nodePayload.get("from").asText());
                }

                if(nodePayload.get("body")!= null) {
                    notificationPayload.setSms(nodePayload.get("body").asText());
                }
                break;
            case "GEOIN":
                type = NotificationType.GEOIN;
                // For GEOIN and GEOUT the name is required and the coordinates are optional. Only
                // the presence of lat is checked, so lon must come with it.
                notificationPayload.setName(nodePayload.get("name").asText());

                if(nodePayload.get("lat") != null) {
                    notificationPayload.setLat(nodePayload.get("lat").asText());
                    notificationPayload.setLon(nodePayload.get("lon").asText());
                }
                break;
            case "GEOUT":
                type = NotificationType.GEOUT;
                notificationPayload.setName(nodePayload.get("name").asText());

                if(nodePayload.get("lat") != null) {
                    notificationPayload.setLat(nodePayload.get("lat").asText());
                    notificationPayload.setLon(nodePayload.get("lon").asText());
                }
                break;
            case "FOLLOW":
                type = NotificationType.FOLLOW;

                if(nodePayload.get("name") != null) {
                    notificationPayload.setName(nodePayload.get("name").asText());
                }
                break;
            case "LOWBATT":
                type = NotificationType.LOWBATT;

                // batt is optional and stored as text, so the number 15 becomes "15".
                if(nodePayload.get("batt")!= null) {
                    notificationPayload.setBatt(nodePayload.get("batt").asText());
                }
                break;
        }



        return new Notification(senderId, senderType, type, notificationPayload, createdTs);
    }
}
