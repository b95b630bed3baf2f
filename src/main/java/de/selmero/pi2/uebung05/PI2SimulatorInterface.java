package de.selmero.pi2.uebung05;

import java.awt.Point;

/**
 * Schnittstelle des Simulators, den die Simulations-GUI der Uebung05
 * ansteuert.
 *
 */
public interface PI2SimulatorInterface
{
    /**
     * Fuehrt einen Schritt der Simulation aus.
     *
     * @return Falsch, falls es keine weiteren Schritte mehr gibt.
     */
    boolean step();

    /**
     * Liefert die aktuellen Koordinaten der Lady.
     *
     * @return Die Koordinaten der Lady als Point-Objekt (x = Spalte, y =
     *         Zeile).
     */
    Point getLadyCoordinates();

    /**
     * Setzt die Simulation auf ihren Anfangszustand zurueck.
     */
    void reset();
}
