package de.selmero.pi2.uebung05;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Simulator der Uebung05: Die Lady sucht das Shamrock per Tiefensuche im
 * Labyrinth. Die Matrix wird als matrix[y][x] gelesen, jeder Wert 0-15 gibt
 * die Ausgaenge der Zelle an, ein Bit je Richtung: 1 = oben (y - 1), 2 =
 * rechts (x + 1), 4 = unten (y + 1), 8 = links (x - 1).
 *
 */
public class PI2Simulator implements PI2SimulatorInterface
{
    /**
     * Die Richtungen in der Reihenfolge, in der sie probiert werden: oben,
     * rechts, unten, links. Je Eintrag: Bit, Schritt in x, Schritt in y.
     */
    private static final int[][] DIRECTIONS = {{1, 0, -1}, {2, 1, 0},
            {4, 0, 1}, {8, -1, 0}};
    /**
     * Das Labyrinth als Matrix von Ausgaengen.
     */
    private final int[][] matrix;
    /**
     * Die Startkoordinaten der Lady.
     */
    private final Point start;
    /**
     * Die Koordinaten des Shamrocks.
     */
    private final Point shamrock;
    /**
     * Die aktuellen Koordinaten der Lady.
     */
    private Point lady;
    /**
     * Die bereits besuchten Zellen.
     */
    private final Set<Point> visited = new HashSet<>();
    /**
     * Der Weg vom Start bis zur Zelle vor der Lady, fuer den Rueckweg.
     */
    private final Deque<Point> path = new ArrayDeque<>();

    /**
     * Erzeugt den Simulator. Die Werte werden hier nicht geprueft, das
     * uebernimmt die Simulations-GUI.
     *
     * @param pMatrix
     *            Das Labyrinth als Matrix von Ausgaengen.
     * @param pLadyCoordinates
     *            Die Startkoordinaten der Lady.
     * @param pShamrockCoordinates
     *            Die Koordinaten des Shamrocks.
     */
    public PI2Simulator(final int[][] pMatrix, final Point pLadyCoordinates,
            final Point pShamrockCoordinates)
    {
        matrix = pMatrix;
        start = pLadyCoordinates;
        shamrock = pShamrockCoordinates;
        reset();
    }

    /**
     * Bewegt die Lady um eine Zelle: durch den ersten offenen Ausgang zu einer
     * noch nicht besuchten Zelle, sonst einen Schritt zurueck.
     *
     * @return Falsch, falls die Lady auf dem Shamrock steht oder das
     *         Labyrinth vollstaendig untersucht ist.
     */
    @Override
    public boolean step()
    {
        // Am Ziel gibt es keinen weiteren Schritt
        if (lady.equals(shamrock))
        {
            return false;
        }

        // Ersten offenen Ausgang zu einer unbesuchten Zelle nehmen
        for (int[] direction : DIRECTIONS)
        {
            Point next = new Point(lady.x + direction[1],
                    lady.y + direction[2]);

            if (((matrix[lady.y][lady.x] & direction[0]) != 0)
                    && (next.x >= 0) && (next.x < matrix.length)
                    && (next.y >= 0) && (next.y < matrix.length)
                    && visited.add(next))
            {
                path.push(lady);
                lady = next;
                return true;
            }
        }

        // Zurueck auf dem Start ohne offenen Weg: fertig untersucht
        if (path.isEmpty())
        {
            return false;
        }

        // Einen Schritt auf dem Hinweg zurueckgehen
        lady = path.pop();
        return true;
    }

    /**
     * Liefert die Zelle, auf der die Lady steht.
     *
     * @return Die Koordinaten der Lady.
     */
    @Override
    public Point getLadyCoordinates()
    {
        return new Point(lady);
    }

    /**
     * Stellt die Lady auf ihren Start zurueck; nur der Start gilt als
     * besucht.
     */
    @Override
    public void reset()
    {
        lady = start;
        visited.clear();
        visited.add(start);
        path.clear();
    }
}
