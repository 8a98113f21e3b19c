// Stand-in for a PC/SC smart-card reader: a javax.smartcardio provider with one reader that always holds the StubCard.
package stubcard;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import javax.smartcardio.*;

public final class StubCardProvider extends java.security.Provider {
    private static final long serialVersionUID = 1L;

    public StubCardProvider() {
        super("StubCard", "1.0", "Stand-in smart card reader and card");
        put("TerminalFactory.StubCard", Factory.class.getName());
    }

    public static class Factory extends TerminalFactorySpi {
        private final Terminal terminal = new Terminal();

        public Factory() {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    return state == State.ALL || state == State.CARD_PRESENT
                            ? List.of(terminal) : Collections.emptyList();
                }

                @Override
                public boolean waitForChange(long timeout) throws CardException {
                    return sleep(timeout);
                }
            };
        }
    }

    /** Nothing ever changes: waits the timeout (0 = for ever) and returns false. */
    static boolean sleep(long timeout) throws CardException {
        if (timeout < 0) throw new IllegalArgumentException("timeout < 0");
        try {
            Thread.sleep(timeout == 0 ? Long.MAX_VALUE : timeout);
        } catch (InterruptedException e) {
            throw new CardException("interrupted", e);
        }
        return false;
    }

    static final class Terminal extends CardTerminal {
        private StubbedCard card;

        @Override
        public String getName() {
            return "Stand-in Card Reader 0";
        }

        @Override
        public synchronized Card connect(String protocol) throws CardException {
            if (card == null) {
                try {
                    card = new StubbedCard(new StubCard());
                } catch (Exception e) {
                    throw new CardException("cannot load card file: " + e.getMessage(), e);
                }
            }
            return card;
        }

        @Override
        public boolean isCardPresent() {
            return true;
        }

        /**
         * Returns true at once and never checks the timeout, unlike the library, which throws
         * IllegalArgumentException for a negative one.
         */
        @Override
        public boolean waitForCardPresent(long timeout) {
            return true;
        }

        @Override
        public boolean waitForCardAbsent(long timeout) throws CardException {
            return sleep(timeout);
        }
    }

    static final class StubbedCard extends Card {
        private final StubCard state;
        private final Channel channel = new Channel();

        StubbedCard(StubCard state) {
            this.state = state;
        }

        @Override
        public ATR getATR() {
            return new ATR(new byte[] {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01});
        }

        @Override
        public String getProtocol() {
            return "T=1";
        }

        @Override
        public CardChannel getBasicChannel() {
            return channel;
        }

        @Override
        public CardChannel openLogicalChannel() throws CardException {
            throw new CardException("logical channels not supported");
        }

        /**
         * Empty here, so no lock is taken; the library gives this card exclusive access until
         * endExclusive.
         */
        @Override
        public void beginExclusive() {
        }

        @Override
        public void endExclusive() {
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
            throw new CardException("control commands not supported");
        }

        /**
         * Empty here, so the card stays usable after disconnect, while the library makes later
         * card calls throw IllegalStateException.
         */
        @Override
        public void disconnect(boolean reset) {
        }

        byte[] process(byte[] apdu) throws CardException {
            try {
                return state.process(apdu);
            } catch (RuntimeException e) {
                throw new CardException("card failed: " + e, e);
            }
        }

        final class Channel extends CardChannel {
            @Override
            public Card getCard() {
                return StubbedCard.this;
            }

            @Override
            public int getChannelNumber() {
                return 0;
            }

            @Override
            public ResponseAPDU transmit(CommandAPDU command) throws CardException {
                return new ResponseAPDU(process(command.getBytes()));
            }

            @Override
            public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
                byte[] apdu = new byte[command.remaining()];
                command.get(apdu);
                byte[] r = process(apdu);
                response.put(r);
                return r.length;
            }

            @Override
            public void close() {
                throw new IllegalStateException("the basic channel cannot be closed");
            }
        }
    }
}
