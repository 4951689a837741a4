/*
 * Defines keyword-tagged job-state reasons, each a subclass holding a fixed keyword string, plus
 * the registry list ALL that JobStateParser searches by keyword, with Companion only handing out
 * ALL. Each keyword subclass also keeps a static INSTANCE, but ALL is filled with separate new
 * objects. A reason found by parsing is therefore not the same reference as that subclass's
 * INSTANCE; only the OtherState fallback the parser returns is OtherState.INSTANCE.
 */
package printer.status.job;

import printer.status.PrinterStatus;

import java.util.Arrays;

import java.util.ArrayList;

public abstract class JobStateReason extends PrinterStatus {

    /**
     * Stateless accessor whose getAll returns ALL itself, not a copy, so adding to that list
     * changes what the parser can match.
     */
    public static final Companion companion = new Companion();
    // Every known reason; looked up by keyword when parsing
    public static final ArrayList<JobStateReason> ALL=
            new ArrayList<>(Arrays.asList(
                    new NoneState()
                    , new DataInsufficient()
                    , new PrinterStopped()
                    , new Printing()
                    , new CanceledByUser()
                    , new CanceledAtDevice()
                    , new CanceledByOperator()
                    , new AbortedBySystem()
                    , new CompletedSuccessfully()
                    , new CompletedWithWarnings()
                    , new CompletedWithErrors()
                    , new OtherState()
            ));
    /**
     * Compared with Objects.equals during parsing, so two reasons with equal keywords are
     * interchangeable there and the first one in ALL wins.
     */
    public final String keyword;

    public JobStateReason(String keyword) {
        this.keyword = keyword;
    }

    public final String getKeyword() {
        return this.keyword;
    }

    /**
     * Each subclass below differs only in the keyword passed to the constructor; keywords need to
     * stay distinct for parsing to reach each one.
     */
    public static final class AbortedBySystem extends JobStateReason {
        public static final AbortedBySystem INSTANCE = new AbortedBySystem();

        public AbortedBySystem() {
            super("aborted-by-system");
        }
    }

    public static final class DataInsufficient extends JobStateReason {
        public static final DataInsufficient INSTANCE = new DataInsufficient();

        public DataInsufficient() {
            super("job-data-insufficient");
        }
    }

    public static final class PrinterStopped extends JobStateReason {
        public static final PrinterStopped INSTANCE = new PrinterStopped();

        public PrinterStopped() {
            super("printer-stopped");
        }
    }

    public static final class Printing extends JobStateReason {
        public static final Printing INSTANCE = new Printing();

        public Printing() {
            super("job-printing");
        }
    }

    public static final class CanceledByUser extends JobStateReason {
        public static final CanceledByUser INSTANCE = new CanceledByUser();

        public CanceledByUser() {
            super("job-canceled-by-user");
        }
    }

    public static final class CanceledAtDevice extends JobStateReason {
        public static final CanceledAtDevice INSTANCE = new CanceledAtDevice();

        public CanceledAtDevice() {
            super("job-canceled-at-device");
        }
    }

    public static final class CanceledByOperator extends JobStateReason {
        public static final CanceledByOperator INSTANCE = new CanceledByOperator();

        public CanceledByOperator() {
            super("job-canceled-by-operator");
        }
    }

    public static final class CompletedSuccessfully extends JobStateReason {
        public static final CompletedSuccessfully INSTANCE = new CompletedSuccessfully();

        public CompletedSuccessfully() {
            super("job-completed-successfully");
        }
    }

    public static final class CompletedWithWarnings extends JobStateReason {
        public static final CompletedWithWarnings INSTANCE = new CompletedWithWarnings();

        public CompletedWithWarnings() {
            super("job-completed-with-warnings");
        }
    }

    public static final class CompletedWithErrors extends JobStateReason {
        public static final CompletedWithErrors INSTANCE = new CompletedWithErrors();

        public CompletedWithErrors() {
            super("job-completed-with-errors");
        }
    }

    /**
     * Parser fallback for any keyword that matches nothing in ALL, a null keyword included; its
     * own keyword "other" also matches the copy held in ALL directly.
     */
    public static final class OtherState extends JobStateReason {
        public static final OtherState INSTANCE = new OtherState();

        public OtherState() {
            super("other");
        }
    }

    /**
     * Carries a Throwable instead of a fixed reason; it is not in ALL, so parsing "with exception"
     * yields OtherState rather than this type.
     */
    public static final class WithException extends JobStateReason {
        public final Throwable cause;

        public WithException(Throwable throwable) {
            super("with exception");
            this.cause = throwable;
        }

        @Override
        public String toString() {
            // Delegates to the cause, so the text is the Throwable's own toString; a null cause
            // makes this throw NullPointerException.
            return this.cause.toString();
        }
    }

    /**
     * Listed first in ALL, so it is the first candidate checked for every keyword.
     */
    public static final class NoneState extends JobStateReason {
        public static final NoneState INSTANCE = new NoneState();

        public NoneState() {
            super("none");
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public final ArrayList<JobStateReason> getAll() {
            return JobStateReason.ALL;
        }
    }
}
