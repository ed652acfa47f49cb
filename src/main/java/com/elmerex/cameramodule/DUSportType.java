/*
 * Sports selectable for detection; ModelsForSport has a case for each except TRAMPOLINE.
 */
package com.elmerex.cameramodule;

public enum DUSportType {
    BASKETBALL,
    SOCCER,
    MEDBALL,
    BASEBALL,
    BOXING,
    WEIGHTS,
    TRAMPOLINE,
    KETTLEBELL,
    TENNIS
}
