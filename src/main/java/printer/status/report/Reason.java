/*
 * Defines keyword-free status reasons as empty subclasses of Reason, each with a shared INSTANCE,
 * whose only behaviour is a toString that prints the class's simple name. Because Reason extends
 * PrinterStatus, these can sit in the same lists as job-state reasons, and ReasonReport groups
 * them into warning and error lists.
 */
package printer.status.report;

import printer.status.PrinterStatus;

public abstract class Reason extends PrinterStatus {

    public Reason() {
    }

    @Override
    public String toString() {
        // getSimpleName drops the enclosing class, so Reason.Jammed.INSTANCE prints as "Jammed"
        // and a list of reasons prints as [Low, Jammed].
        return this.getClass().getSimpleName();
    }

    /**
     * No subclass overrides equals and every constructor is public, so a new Cooling() is not
     * equal to Cooling.INSTANCE; compare by type or use INSTANCE throughout.
     */
    public static final class Cooling extends Reason {
        public static final Cooling INSTANCE = new Cooling();

        public Cooling() {
            super();
        }
    }
    public static final class Low extends Reason {
        public static final Low INSTANCE = new Low();

        public Low() {
            super();
        }
    }
    public static final class Warming extends Reason {
        public static final Warming INSTANCE = new Warming();

        public Warming() {
            super();
        }
    }
    public static final class Empty extends Reason {
        public static final Empty INSTANCE = new Empty();

        public Empty() {
            super();
        }
    }
    public static final class Full extends Reason {
        public static final Full INSTANCE = new Full();

        public Full() {
            super();
        }
    }
    public static final class Offline extends Reason {
        public static final Offline INSTANCE = new Offline();

        public Offline() {
            super();
        }
    }
    public static final class Jammed extends Reason {
        public static final Jammed INSTANCE = new Jammed();

        public Jammed() {
            super();
        }
    }
    public static final class Blank extends Reason {
        public static final Blank INSTANCE = new Blank();

        public Blank() {
            super();
        }
    }
    public static final class Busy extends Reason {
        public static final Busy INSTANCE = new Busy();

        public Busy() {
            super();
        }
    }

    public static final class Idle extends Reason {
        public static final Idle INSTANCE = new Idle();

        public Idle() {
            super();
        }
    }

    public static final class Paused extends Reason {
        public static final Paused INSTANCE = new Paused();

        public Paused() {
            super();
        }
    }

    /**
     * Unrelated to JobStateCode.Stopped: that one is a job state with code 6, while this one is a
     * reason that can sit in a state's reasons list.
     */
    public static final class Stopped extends Reason {
        public static final Stopped INSTANCE = new Stopped();

        public Stopped() {
            super();
        }
    }

    public static final class Ready extends Reason {

        public static final Ready INSTANCE = new Ready();

        public Ready() {
            super();
        }
    }
}
