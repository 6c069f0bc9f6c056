package com.melrolia.android.lilo.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

/**
 * Reads an object with integer "lat" and "lon" fields into a LatLng.
 */
public class LatLngDeserializer extends JsonDeserializer<LatLng> {
    @Override
    public LatLng deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        LatLng latLng = null;

        ObjectCodec oc = p.getCodec();
        JsonNode node = oc.readTree(p);
        // A missing field throws NullPointerException, and a non-integer value throws
        // ClassCastException. Only whole degrees are accepted, so {"lat": 1, "lon": 2} gives (1.0,
        // 2.0).
        int latInt = ((IntNode)node.get("lat")).numberValue().intValue();
        int lonInt = ((IntNode)node.get("lon")).numberValue().intValue();
        latLng = new LatLng(latInt, lonInt);

        return latLng;
    }
}
