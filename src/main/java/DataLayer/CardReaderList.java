package DataLayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The readers (PKCS#11 slots) known to the program, in slot order.
 */
public class CardReaderList {

    public static List<CardReader> readers = new CopyOnWriteArrayList<CardReader>();
}
