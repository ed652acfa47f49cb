/*
 * Maps each object label to its sample lists, with an entry created on first sighting.
 */
package com.elmerex.cameramodule;

import java.util.HashMap;

class TrackingData extends HashMap<String, ObjectData> {}
