/*
 * Caches the smart-card terminals of the default TerminalFactory so that a reader index can be
 * turned into a terminal.
 */
package BusinessLayer;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 * The terminals of javax.smartcardio's default factory; the card of reader i is reached through
 * terminal i.
 */
public class JavaSmartCardIO {

    public static List<CardTerminal> terminals = new ArrayList<CardTerminal>();

    public static List<CardTerminal> getReadersList() throws CardException {
        terminals = TerminalFactory.getDefault().terminals().list();
        return terminals;
    }

    public static CardTerminal getTerminal(int index) throws CardException {
        // The list is fetched again only when the index is past the end of the cached list; an
        // index within range gets the cached terminal.
        if (index >= terminals.size()) {
            getReadersList();
        }
        if (index >= terminals.size()) {
            throw new CardException("No terminal " + index);
        }
        return terminals.get(index);
    }
}
