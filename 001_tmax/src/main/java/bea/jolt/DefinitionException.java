package bea.jolt;

/**
 * A repository definition could not be read.
 */
public class DefinitionException extends JoltException {

    protected DefinitionException(String message) {
        super(message);
    }
}
