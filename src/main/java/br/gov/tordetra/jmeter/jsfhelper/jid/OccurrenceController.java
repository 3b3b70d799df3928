/*
 * Keeps one process-wide list of occurrences, shared through a lazily created singleton.
 */
package br.gov.tordetra.jmeter.jsfhelper.jid;

import java.util.ArrayList;
import java.util.List;

public class OccurrenceController {

    private static OccurrenceController instance;
    private List<Occurrence> occurrences = new ArrayList<Occurrence>();

    private OccurrenceController() {}

    public static OccurrenceController getInstance() {
        // The instance is created on the first call, without locking.
        if (instance == null) {
            instance = new OccurrenceController();
        }
        return instance;
    }

    private List<Occurrence> getOccurrences() {
        return occurrences;
    }

    public synchronized void addOccurrence(Occurrence occurrence) {
        getOccurrences().add(occurrence);
    }

    /**
     * Returns the live list itself, so callers see later additions and clears; only adding and
     * clearing are synchronized.
     */
    public List<Occurrence> listOccurrences() {
        return getOccurrences();
    }

    public synchronized void clearOccurrences() {
        getOccurrences().clear();
    }

}
