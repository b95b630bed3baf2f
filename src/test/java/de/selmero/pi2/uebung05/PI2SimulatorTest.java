package de.selmero.pi2.uebung05;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests der Suchregeln des Simulators.
 *
 */
class PI2SimulatorTest
{
    /**
     * Fuehrt Schritte aus, solange der Simulator welche liefert, und merkt
     * sich jede Lage der Lady.
     *
     * @param pSimulator
     *            Der Simulator.
     * @return Die Lagen der Lady nach jedem Schritt.
     */
    private static List<Point> walk(final PI2Simulator pSimulator)
    {
        List<Point> trace = new ArrayList<>();
        while (pSimulator.step())
        {
            trace.add(pSimulator.getLadyCoordinates());
        }
        return trace;
    }

    /**
     * Die Mitte hat alle Ausgaenge, jeder Nachbar ist eine Sackgasse; oben
     * fuehrt ein Ausgang aus der Matrix. Das Shamrock ist unerreichbar.
     */
    @Test
    void triesUpRightDownLeftGoesBackOutOfDeadEndsAndEndsOnStart()
    {
        int[][] matrix = {{0, 5, 0}, {2, 15, 8}, {0, 1, 0}};
        Point start = new Point(1, 1);
        PI2Simulator simulator = new PI2Simulator(matrix, start,
                new Point(0, 0));

        assertEquals(List.of(new Point(1, 0), start, new Point(2, 1), start,
                new Point(1, 2), start, new Point(0, 1), start),
                walk(simulator));
        assertFalse(simulator.step());
        assertEquals(start, simulator.getLadyCoordinates());
    }

    /**
     * Auf dem Shamrock ist Schluss, obwohl noch Zellen offen sind.
     */
    @Test
    void endsOnShamrock()
    {
        int[][] matrix = {{2, 10, 8}, {0, 0, 0}, {0, 0, 0}};
        PI2Simulator simulator = new PI2Simulator(matrix, new Point(0, 0),
                new Point(1, 0));

        assertTrue(simulator.step());
        assertFalse(simulator.step());
        assertEquals(new Point(1, 0), simulator.getLadyCoordinates());
    }

    /**
     * Reset mitten in der Suche: Start wieder, besuchte Zellen vergessen.
     */
    @Test
    void resetStartsTheSearchOver()
    {
        int[][] matrix = {{2, 14, 8}, {0, 5, 0}, {0, 1, 0}};
        PI2Simulator simulator = new PI2Simulator(matrix, new Point(0, 0),
                new Point(1, 2));
        simulator.step();
        simulator.step();

        simulator.reset();

        assertEquals(new Point(0, 0), simulator.getLadyCoordinates());
        assertEquals(List.of(new Point(1, 0), new Point(2, 0),
                new Point(1, 0), new Point(1, 1), new Point(1, 2)),
                walk(simulator));
    }
}
