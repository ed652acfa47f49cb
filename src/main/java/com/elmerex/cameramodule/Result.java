/*
 * Maps string keys to the integer outputs of peak detection, such as numValleys and speed.
 */
package com.elmerex.cameramodule;

import java.util.HashMap;

class Result extends HashMap<String, Integer> { }
