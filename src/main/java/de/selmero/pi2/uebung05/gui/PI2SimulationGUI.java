package de.selmero.pi2.uebung05.gui;

import de.selmero.pi2.uebung05.PI2SimulatorInterface;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * Implementierung der Simulations-GUI fuer die der Uebung05.
 *
 */
public final class PI2SimulationGUI extends JFrame
{
    /**
     * Kontstante für die Serialisierung.
     */
    private static final long serialVersionUID = 4570782378693160640L;
    /**
     * Maximale Seitenlänge des Labyrinth.
     */
    private static final int MAX_SIZE = 30;
    /**
     * Minimale Seitenlänge des Labyrinth.
     */
    private static final int MIN_SIZE = 3;
    /**
     * Labyrinth, das für den Simulator grafisch dargestellt werden soll.
     */
    private Labyrinth labyrinth;
    /**
     * Der Simulator.
     */
    private transient PI2SimulatorInterface simulator;
    /**
     * Feld für die Verzögerung zwischen den einzelnen Schritten.
     */
    private JFormattedTextField delayField;
    /**
     * Start-Button.
     */
    private JButton startButton;
    /**
     * Stop-Button.
     */
    private JButton stopButton;
    /**
     * Reset-Button.
     */
    private JButton resetButton;
    /**
     * Step-Button.
     */
    private JButton stepButton;
    /**
     * Flag, welches zum Stoppen der Simulation dient
     */
    private AtomicBoolean stop;
    /**
     * Der Status der aktuellen Simulation.
     */
    private SimulationState state;
    /**
     * Die Seitenlänge des Labyrinth - darf nicht veraendert werden, da sie evtl.
     * von den Checks im Konstruktor abhaengt.
     */
    private final int size;

    /**
     * Dieser Datentyp dient zum Tracken des Zustandes in der dieser Simulator
     * sein kann.
     *
     */
    private enum SimulationState
    {
        /**
         * Initialer Zustand.
         */
        INIT,
        /**
         * Das Labyrinth wurde fertig untersucht.
         */
        FINISHED,
        /**
         * Die Simulation laeuft.
         */
        RUNNING,
        /**
         * Die Simulation wurde gestoppt.
         */
        STOPPED;
    }

    /**
     * Der Konstruktor prueft die Werte, die an den GUI-Simulator uebergeben
     * werden, uebernimmt sie in die entsprechenden Variablen, initialisiert
     * einige Komponenten, und erstellt die GUI im Event Thread.
     *
     * @param matrix
     * @param pSimulator
     * @param pLadyCoordinates
     * @param pShamrockCoordinates
     * @throws IllegalArgumentException
     */
    public PI2SimulationGUI(final int[][] matrix,
            final PI2SimulatorInterface pSimulator,
            final Point pLadyCoordinates, final Point pShamrockCoordinates)
                    throws IllegalArgumentException
    {
        // Fenstertitel setzen
        super("PI2 minimal spannender Simulator");

        // Simulatorobjekt zuweisen, Pruefung auf Gueltigkeit
        if (pSimulator == null)
        {
            throw new IllegalArgumentException("Simulator is null.");
        }
        simulator = pSimulator;

        // Pruefung auf Quadratheit der Matrix, sowie Speichern / Interllen
        // der Seitenlaenge
        int theSize = checkMatrix(matrix);

        // Pruefung auf Mindest- und Maximalgroesse der Matrix. Tuning in
        // MAX_SIZE, MIN_SIZE
        if (theSize < MIN_SIZE)
        {
            // Accepted sizes are 3 to 30; an empty matrix (size 0) ends up here.
            throw new IllegalArgumentException(String
                    .format("Minimum size of %d cells underrun.", MIN_SIZE));
        }

        if (theSize > MAX_SIZE)
        {
            throw new IllegalArgumentException(String
                    .format("Maximum size of %d cells exceeded.", MAX_SIZE));
        }

        // size must be assigned before the coordinate checks below, which compare against it.
        size = theSize;

        // Pruefung ob die Koordinaten von der Lady innerhalb der Matrix liegen
        if (!coordinatesWithinBounds(pLadyCoordinates))
        {
            // Out-of-range coordinates throw IndexOutOfBoundsException, while null coordinates
            // throw IllegalArgumentException from coordinatesWithinBounds.
            throw new IndexOutOfBoundsException(
                    String.format("Coordinates of lady out of range 0-%d.",
                            size - 1));
        }

        // Pruefung ob die Koordinaten vom Shamrock innerhalb der Matrix liegen
        if (!coordinatesWithinBounds(pShamrockCoordinates))
        {
            throw new IndexOutOfBoundsException(
                    String.format("Coordinates of shamrock out of range 0-%d.",
                            size - 1));
        }

        // Interne Eigenwerte setzen
        labyrinth = new Labyrinth(matrix, pLadyCoordinates,
                pShamrockCoordinates, this);

        // Status initialisieren
        state = SimulationState.INIT;

        // Flag zum Stoppen des Threads
        stop = new AtomicBoolean(false);

        // GUI bauen im Event Thread
        try
        {
            // Blocks until the frame is built, so the constructor returns a complete GUI.
            // invokeAndWait throws an Error when called on the event dispatch thread, so the
            // constructor must be called from another thread.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    initGUI();
                }
            });
        }
        catch (InvocationTargetException | InterruptedException e)
        {
            // Failures are only printed, and the constructor still returns.
            e.printStackTrace();
        }

    }

    /**
     * Prueft, ob die Matrix quadratisch und nicht null ist, und liefert ihre
     * Seitenlaenge.
     *
     * @param matrix
     *
     * @throws IllegalArgumentException
     */
    private int checkMatrix(final int[][] matrix)
            throws IllegalArgumentException
    {
        // Pruefung, dass die Matrix nicht null ist
        if (matrix == null)
        {
            throw new IllegalArgumentException("Matrix is null!");
        }

        int size = matrix.length;

        // Pruefung auf Quadratheit der Matrix
        for (int i = 0; i < size; ++i)
        {
            // Any row of another length is rejected; a null row throws NullPointerException here.
            if (matrix[i].length != size)
            {
                throw new IllegalArgumentException(
                        "Matrix is not a square matrix.");
            }
        }

        return size;
    }

    /**
     * Initialisiert die Oberflaeche, baut Komponenten ein u. Ae.
     */
    private void initGUI()
    {
        getContentPane()
                .setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        // Panel fuer die Simulations-Steuerungs-Buttons
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout());

        // Text-Feld fuer die Verzoegerung zwischen den einzelnen Steps
        try
        {
            // The mask takes exactly three digits and unfilled places show as '0', so delays range
            // from 0 to 999 ms.
            MaskFormatter mf = new MaskFormatter("###");
            mf.setPlaceholderCharacter('0');
            delayField = new JFormattedTextField(mf);
        }
        catch (ParseException e)
        {
            // Dieser Fall sollte eigentlich nie auftreten, bedeutet er doch,
            // dass die Maske ungueltig ist
            throw new IllegalStateException(e.getMessage());
        }

        // Three digits, matching the mask; the worker parses this text.
        delayField.setText("250");

        // Beschriftung des Text-Feldes
        JLabel delayLabel = new JLabel("Delay (in ms)");

        // Buttons einrichten
        startButton = new JButton("Continue");

        stopButton = new JButton("Stop");
        stopButton.setEnabled(false);

        resetButton = new JButton("Reset");
        resetButton.setEnabled(false);

        stepButton = new JButton("Step");

        // Steuerungs-Buttons zum Panel hinzufuegen
        buttonPane.add(delayLabel);
        buttonPane.add(delayField);
        buttonPane.add(startButton);
        buttonPane.add(stopButton);
        buttonPane.add(resetButton);
        buttonPane.add(stepButton);

        // GUI zusammenbauen
        getContentPane().add(labyrinth);
        getContentPane().add(Box.createRigidArea(new Dimension(0, 5)));
        getContentPane().add(buttonPane);
        
        addListener();

        // Closing the window ends the JVM, including a running worker thread.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Dimensionen des Fensters setzen
        pack();
        // Freezes the button row at its packed size so the minimum window size below can rely on
        // it.
        buttonPane.setMinimumSize(buttonPane.getPreferredSize());
        // Hoehe und Breite fuer die Dekoration bestimmen:
        // Rahmen und Titelzeile, eventuell Menuebalken.
        Dimension decorationSize = determineDecorationSize();
        // Minimale Groesse berechnen: Breite und Hoehe sind hierbei Summen
        // und Maxima. Es wird ein zusaetzliches Padding benoetigt, das
        // definiert die Lage des ersten Buttons und kompensiert die spaeter
        // nicht mehr veraenderbare Groesse des Spacers.

        final Dimension minSizeLab = labyrinth.getMinimumSize();
        final Dimension minSizeButtonPane = buttonPane.getMinimumSize();

        final int width = (minSizeLab.width > minSizeButtonPane.width)
                ? minSizeLab.width
                : minSizeButtonPane.width;

        // Width is the larger of the two parts. Height is their sum plus 10 pixels that cover the
        // 5 pixel spacer and padding. Example: labyrinth minimum 400 x 200, button row 450 x 35
        // and decoration 16 x 39 give 466 x 284.
        final Dimension minSize = new Dimension(width + decorationSize.width,
                minSizeLab.height + minSizeButtonPane.height + decorationSize.height
                        + 10);

        // Mindestgroesse setzen
        setMinimumSize(minSize);

        // pack and the minimum size were computed while the button read "Continue", the longer
        // label, so switching to "Start" needs no extra width.
        startButton.setText("Start");
    }

    /**
     * Bestimmt die Groesse der Dekoration des Fensters, d.h. von
     * JFrame-Objekten nicht von Swing gespeicherter Bestandteile.
     *
     * @return Ein Dimension-Objekt, das die Groesse der Dekoration (Breite x
     *         und Hoehe y) beschreibt.
     */
    private Dimension determineDecorationSize()
    {
        // Breite und Hoehe bestimmen aus den Groessen des Frame und des
        // Content Pane.
        Dimension frameSize = getSize();
        Dimension contentSize = getContentPane().getSize();
        // Only meaningful after pack; before the frame is realized both sizes can be zero.
        Dimension decorationSize = new Dimension(
                frameSize.width - contentSize.width,
                frameSize.height - contentSize.height);

        return decorationSize;
    }

    /**
     * Prueft, ob die Koordinaten innerhalb der Matrix liegen.
     *
     * @param point
     *            Wert der Koordinaten, werden uebergeben als Point-Objekt.
     * @throws IllegalArgumentException
     * @return Wahr, falls das Koordinatenpaar innerhalb der Matrix liegt.
     */
    private boolean coordinatesWithinBounds(final Point point)
            throws IllegalArgumentException
    {
        // Pruefung, dass die Koordinaten nicht null sind
        if (point == null)
        {
            // null is rejected with an exception rather than reported as out of bounds.
            throw new IllegalArgumentException("The coordinates are null!");
        }
        // Rueckgabe, wenn die Lage der Koordinaten innerhalb der Matrix liegt
        if ((point.x >= 0) && (point.x < size) && //
                (point.y >= 0) && (point.y < size))
        {
            return true;
        }

        return false;
    }
    
    /**
     * Fuegt benoetigte Listener hinzu.
     */
    private void addListener() {
    	// Listeners einrichten
        // -- Ein Schritt vorwaerts
        stepButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Alle Komponenten deaktivieren
                disableAllComponents();

                // Runs on the event dispatch thread, so the window does not respond until the
                // simulator's step returns.
                boolean result = step();

                // SimulationState anpassen
                state = SimulationState.STOPPED;

                // Labyrinth vollstaendig untersucht
                if (!result)
                {
                    // Es muss ein Hinweis ausgegeben werden
                    showSimulationFinished();
                }
                // Komponenten neu konfigurieren
                configureComponentState();
            }
        });

        // -- Durchlauf (bis zur Ressourcenerschoepfung)
        startButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // SimulationState anpassen
                state = SimulationState.RUNNING;

                // Komponenten neu konfigurieren
                configureComponentState();

                // Simulation starten
                runSimulation();
            }
        });

        // -- Unterbrechen der Fortsetzung
        stopButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // The worker checks this flag only between steps, so a step already under way and
                // its sleep still complete. Continue starts a new worker with a new flag.
                stop.set(true);

                // SimulationState anpassen
                state = SimulationState.STOPPED;

                // Komponenten neu konfigurieren
                configureComponentState();
            }
        });

        // -- Reset
        resetButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                reset();
            }
        });
    }

    /**
     * Ordnet den GUI-Komponenten ihre Verfuegbarkeit anhand des aktuellen
     * Zustands zu. Moegliche Zustaende:
     * <ul>
     * <li>INIT = Anfangszustand der Simulation</li>
     * <li>FINISHED = Simulation zuende</li>
     * <li>RUNNING = Simulation laeuft</li>
     * <li>STOPPED = Pause, bzw. Stop der Simulation</li>
     * </ul>
     */
    private void configureComponentState()
    {
        switch (state)
        {
            case INIT:
                delayField.setEnabled(true);
                startButton.setEnabled(true);
                startButton.setText("Start");
                // Nothing to reset in the initial state.
                resetButton.setEnabled(false);
                stepButton.setEnabled(true);
                stopButton.setEnabled(false);
                break;

            // Only Reset stays enabled, and Start and Step stay off until reset returns to INIT.
            case FINISHED:
                // Alle Komponenten bis auf Reset Button deaktivieren
                delayField.setEnabled(false);
                startButton.setEnabled(false);
                resetButton.setEnabled(true);
                stepButton.setEnabled(false);
                stopButton.setEnabled(false);
                break;

            case RUNNING:
                stopButton.setEnabled(true);
                // Nach START oder STOP wieder
                // CONTINUE in den Start-Button
                startButton.setEnabled(false);
                // After the first run the button resumes rather than restarts, hence "Continue".
                startButton.setText("Continue");
                stepButton.setEnabled(false);
                resetButton.setEnabled(false);
                delayField.setEnabled(false);
                break;

            case STOPPED:
                delayField.setEnabled(true);
                startButton.setEnabled(true);
                // Nach START oder STOP wieder
                // CONTINUE in den Start-Button
                startButton.setText("Continue");
                resetButton.setEnabled(true);
                stepButton.setEnabled(true);
                stopButton.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * Diese Methode fuehrt die Simulation solange aus, bis entweder ein
     * Fehler auftritt oder der Simulator nicht mehr weiter ist. Anhand des
     * Flags 'stop' kann die Simulation vorzeitig beendet werden.
     */
    private void runSimulation()
    {
        // Each Start launches a new worker with its own stop flag, so a worker still sleeping
        // after Stop neither takes the new run's flag nor clears it.
        stop = new AtomicBoolean(false);
        // Worker mit der durchzufuehrenden Simulation
        Thread simulationThread = new Worker();
        simulationThread.start();
    }

    /**
     * Diese Methode steuert den Simulator zu einem Schritt an, aktualisiert
     * die Lady-lage und triggert die Grafikausgabe.
     */
    private boolean step()
    {
        // false means the simulator has no more steps, and the lady is not moved then.
        boolean result = simulator.step();

        if (!result)
        {
            return false;
        }

        final Point ladyCoordinates = simulator.getLadyCoordinates();
        
        // Coordinates come from the simulator and are checked before any cell is indexed; an
        // out-of-range position leads to a reset instead.
        if(!coordinatesWithinBounds(ladyCoordinates)) {
        	// Ein laufender Worker endet nach diesem Schritt; Dialog und Reset im Event Thread
        	stop.set(true);
        	Runnable resetAfterError = new Runnable()
        	{
        	    @Override
        	    public void run()
        	    {
        	        JOptionPane.showMessageDialog(PI2SimulationGUI.this, "Lady is outside the labyrinth bounds. Simulation will be reset.", "Critical error.",
        	                JOptionPane.ERROR_MESSAGE);
        	        reset();
        	    }
        	};
        	if (SwingUtilities.isEventDispatchThread())
        	{
        	    resetAfterError.run();
        	}
        	else
        	{
        	    SwingUtilities.invokeLater(resetAfterError);
        	}
        } else if(SwingUtilities.isEventDispatchThread()) {
        	// From the Step button this already runs on the event dispatch thread, where
        	// invokeAndWait would throw an Error, so the lady is set directly.
        	labyrinth.setLady(new Point(ladyCoordinates));
        } else {
        	// From the worker thread the cell update is handed to the event dispatch thread and
        	// waited for, so the next step starts only after the lady has moved.
        	try {
                // Lady im Event Thread setzen
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	// A copy, so the labyrinth never shares the simulator's Point.
                    	labyrinth.setLady(new Point(ladyCoordinates));
                    }
                });
            }
            catch (InvocationTargetException | InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        

        return true;
    }

    /**
     * Diese Methode informiert ueber das Beenden der Simulation, weil
     * moeglicherweise nichts mehr weitergeht. Dies kann u. U. mit einem
     * Dialog mitgeteilt werden.
     */
    private void showSimulationFinished()
    {
        // Simulation ist durch - Status anpassen
        state = SimulationState.FINISHED;

        // Buttons neu konfigurieren
        configureComponentState();

        JOptionPane.showMessageDialog(PI2SimulationGUI.this, "No more steps!",
                "Simulation terminated", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Diese Methode deaktiviert alle Buttons/Eingabefelder.
     */
    private void disableAllComponents()
    {
        delayField.setEnabled(false);
        startButton.setEnabled(false);
        resetButton.setEnabled(false);
        stepButton.setEnabled(false);
        stopButton.setEnabled(false);
    }

    /**
     * Diese Methode fuehrt ein reset der Simulation durch. Also der Simulator
     * wird zurueckgesetzt, die Buttons in den Initialzustand gebracht und die
     * grafische Darstellung wird zurueckgesetzt.
     */
    private void reset()
    {
        // The simulator is reset first so getLadyCoordinates returns the start position.
        // setShamrock follows setLady because moving the lady clears her old cell, which may hold
        // the shamrock.
        simulator.reset();

        // Statusanpassung
        state = SimulationState.INIT;

        // Buttons auf Initialzustand bringen
        configureComponentState();

        // Lady reinsetzen
        labyrinth.setLady(simulator.getLadyCoordinates());

        // Shamrock wiederherstellen
        labyrinth.setShamrock();
    }

    /**
     * Innere Klasse, ein Thread der als Worker-Thread fuer die Simulation
     * laeuft, um nicht den GUI-Thread (Event-Despatch-Thread) zu blockieren.
     */
    private class Worker extends Thread
    {
        /**
         * Das Stop-Flag dieses Workers, das beim Start aktuelle Flag der GUI.
         */
        private final AtomicBoolean stop = PI2SimulationGUI.this.stop;

        /**
         * Runs off the event dispatch thread so the window stays responsive between steps.
         */
        @Override
        public void run()
        {
            // Wartezeit zwischen den Schritten
            int sleep = Integer.parseInt(delayField.getText());

            // Starts true so the loop runs at least once unless stop is already set. The delay is
            // read once per run, e.g. "050" gives 50 ms.
            boolean result = true;

            // Solange weitermachen, bis die Simulation extern gestoppt wird
            // oder keine Ergebnisse mehr liefert
            while (!stop.get() && result)
            {
                result = step();

                try
                {
                    // Sleeps after every step, including the last one that returned false.
                    Thread.sleep(sleep);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only printed, and the loop goes on.
                    e.printStackTrace();
                }
            }

            // Alle Komponenten bis auf Reset Button deaktivieren etc.
            if (!result)
            {
                // Status, Buttons und Dialog im Event Thread
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showSimulationFinished();
                    }
                });
            }

            // Externe Steueranforderungen werden akzeptiert
            stop.set(false);
        }
    }

}
