package astronomy;

/**
 * Exception raised when setting the date
 */
class JulianDayException extends RuntimeException { // Start of JulianDayException definition
    /**
     * Unchecked, so constructors and setters that reject a date do not have to declare it.
     */
    public JulianDayException(String ErrorMsg) {
        super(ErrorMsg);
    }
}
