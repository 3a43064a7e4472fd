/*
 * Status codes for queued tasks, each constant carrying an int that toString() returns as text, so
 * Retrofit query parameters carry the number rather than the constant name. fromString accepts
 * either form.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Enumeration used to filter tasks by status.
 */
public enum QueueTaskStatus {
    Uninitailized(0),
    Queued(1),
    Executing(2),
    Complete(3),
    Failed(4);

/**
 * Jackson uses this factory when deserializing. The constant name is matched case-insensitively
 * first, so "queued" gives Queued; a null value matches no name.
 */
@JsonCreator
    public static QueueTaskStatus fromString(String val) {
        for (QueueTaskStatus status : QueueTaskStatus.values()) {
            if (status.name().equalsIgnoreCase(val)) {
                return status;
            }
        }

        // A numeric string falls back to fromInt, so "3" gives Complete. A non-number or null
        // makes parseInt throw, and an unknown number such as "7" makes fromInt throw. Both
        // exceptions are swallowed here so that the single throw below reports every miss.
        try {
            return fromInt(Integer.parseInt(val));
        }
        catch (Exception e) {}

        throw new IllegalArgumentException();
    }

    /**
     * A linear scan over values() compared with value(); a code outside 0 to 4 throws
     * IllegalArgumentException.
     */
    public static QueueTaskStatus fromInt(int val) {
        for (QueueTaskStatus status : QueueTaskStatus.values()) {
            if (val == status.value()) {
                return status;
            }
        }

        throw new IllegalArgumentException();
    }

    private final int _value;

    private QueueTaskStatus(Integer value) {
        this._value = value;
    }

    /**
     * toString() returns the code ("2" for Executing), while name() still returns the constant
     * name that fromString matches against.
     */
    @Override
    public String toString() {
        return "" + this._value;
    }

    public int value() {
        return this._value;
    }
}
