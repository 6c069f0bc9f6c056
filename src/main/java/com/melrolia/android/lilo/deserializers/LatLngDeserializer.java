package com.melrolia.android.lilo.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

/**
 * Reads an object with numeric "lat" and "lon" fields into a LatLng.
 */
public class LatLngDeserializer extends JsonDeserializer<LatLng> {
    @Override
    public LatLng deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        ObjectCodec oc = p.getCodec();
        JsonNode node = oc.readTree(p);
        // A missing field throws NullPointerException. {"lat": 1.5, "lon": 2} gives (1.5, 2.0).
        double lat = node.get("lat").doubleValue();
        double lon = node.get("lon").doubleValue();
        return new LatLng(lat, lon);
    }
}
