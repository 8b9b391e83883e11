/*
 * Defines the log service provider's messages as typed constants, each able to render its text,
 * build a LogEvent or log itself. Messages whose text has one placeholder use
 * MessageInstance_String, whose methods take one String argument, and the message without
 * placeholders uses MessageInstance. Every log overload funnels into log(logger, cause, ...) and
 * from there into generateLogEvent, so an event's text, level and code are built in one place. The
 * static block registers all six constants in ALL_LITERALS and then loads localizations once, when
 * the class is initialized.
 */
package MITI.messages.LogServiceProvider;

import MITI.server.services.common.LogEvent;
import MITI.util.log.MIRLogger;
import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteral;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.ArrayList;

public class LOGS extends TextLiteralsCollection{

    /**
     * Static counterpart of getPrefix, returning the same value without needing an instance.
     */
    public static String prefix(){ return PREFIX;}

    private static final String PREFIX = "LOGS";
    public String getPrefix(){return PREFIX;}
    protected String getDocumentId(){return "LogServiceProvider";}

    /**
     * Message form for texts with a single {0} placeholder; every method takes that value as arg0
     * and passes it on as a one-element parameter array.
     */
    public static class MessageInstance_String extends MessageLiteral{
    
        public MessageInstance_String(String code, String name, String messageText, TextLiteralParameter[] arguments, String level, PossibleCause[] possibleCauses){
        	super(code, name, messageText, arguments, level, possibleCauses);
        }

        /**
         * Prepends "LOGS_" to the code MessageLiteral reports; generateLogEvent and getMessage
         * both use this prefixed form rather than the bare code.
         */
        public String getGlobalCode(){return "LOGS_" + super.getGlobalCode();}

	/**
	 * Returns only the filled-in text, without the bracketed code that getMessage puts in front.
	 */
	public final String toString(String arg0){ return createParameterizedText(new String[] {arg0});}

        /**
         * Generates a log event that can be subsequently used in MIRLogger.
         */
        public final LogEvent generateLogEvent(Throwable cause, String arg0){
            String textMessage = createParameterizedText(new String[] {arg0});
            // Level and code come from the literal, with the code in its LOGS_-prefixed form; the
            // fourth constructor argument is passed as null.
            LogEvent logEvent = new LogEvent(textMessage, getLevel(), getGlobalCode(), null);
            // Keeps the raw argument on the event next to the formatted text, so both travel
            // together.
            logEvent.setParameters(new String [] {arg0});
            // A null cause leaves the event without a stack trace; the overloads that take no
            // Throwable rely on this by passing null.
            if (cause != null){
                logEvent.setStackTrace(cause);
            }
            return logEvent;
        }

        /**
         * Logs the message using MIRLogger.
         */
        public final void log(MIRLogger logger, Throwable cause, String arg0){
            logger.log(generateLogEvent(cause, arg0));
        }

        /**
         * Logs the message using default MIRLogger.
         */
        public final void log(String arg0){
            // Fetches the default logger through MIRLogger.getLogger() on every call instead of
            // holding one.
            log(MIRLogger.getLogger(), null, arg0);
        }

        /**
         * Logs the message using MIRLogger.
         */
        public final void log(MIRLogger logger, String arg0){
            log(logger, null, arg0);
        }

        /**
         * Logs the message using default MIRLogger.
         */
        public final void log(Throwable cause, String arg0){
            log(MIRLogger.getLogger(), cause, arg0);
        }

        /**
         * Returns string used for logging
         */
        public final String getMessage(String arg0){
            // Result is the global code in square brackets, a space, then the text with arg0 as
            // its only parameter; MimbLogImpl uses this string as the message of the LogException
            // it throws.
            return "[" + getGlobalCode() + "] " + createParameterizedText(new String[] {arg0});
        }
    }

    public static final MessageInstance_String CANT_REMOVE_LOG_FILE = new MessageInstance_String("2", "CANT_REMOVE_LOG_FILE", "Cannot remove log file: {0}", new TextLiteralParameter[]{ new TextLiteralParameter("0", "String", "") },"ERROR", null);

    public static final MessageInstance_String CANT_FIND_LOG_FILE = new MessageInstance_String("3", "CANT_FIND_LOG_FILE", "Cannot find log file: {0}", new TextLiteralParameter[]{ new TextLiteralParameter("0", "String", "") },"ERROR", null);

    public static final MessageInstance_String WRONG_LOG_HANDLE = new MessageInstance_String("4", "WRONG_LOG_HANDLE", "Wrong log handle: {0}", new TextLiteralParameter[]{ new TextLiteralParameter("0", "String", "") },"ERROR", null);

    public static final MessageInstance_String WRONG_EVENT_TIMESTAMP = new MessageInstance_String("5", "WRONG_EVENT_TIMESTAMP", "Wrong event time: {0}", new TextLiteralParameter[]{ new TextLiteralParameter("0", "String", "") },"DEBUG", null);

    public static final MessageInstance_String ERR_OPERATION_FAILED = new MessageInstance_String("7", "ERR_OPERATION_FAILED", "Operation has failed: {0}", new TextLiteralParameter[]{ new TextLiteralParameter("0", "String", "") },"ERROR", null);

    /**
     * Same shape as MessageInstance_String for texts without placeholders: the parameter array is
     * empty and no parameters are set on the event.
     */
    public static class MessageInstance extends MessageLiteral{
    
        public MessageInstance(String code, String name, String messageText, TextLiteralParameter[] arguments, String level, PossibleCause[] possibleCauses){
        	super(code, name, messageText, arguments, level, possibleCauses);
        }

        public String getGlobalCode(){return "LOGS_" + super.getGlobalCode();}

	public final String toString(){ return createParameterizedText(new String[] {});}

        /**
         * Generates a log event that can be subsequently used in MIRLogger.
         */
        public final LogEvent generateLogEvent(Throwable cause){
            String textMessage = createParameterizedText(new String[] {});
            LogEvent logEvent = new LogEvent(textMessage, getLevel(), getGlobalCode(), null);
            if (cause != null){
                logEvent.setStackTrace(cause);
            }
            return logEvent;
        }

        /**
         * Logs the message using MIRLogger.
         */
        public final void log(MIRLogger logger, Throwable cause){
            logger.log(generateLogEvent(cause));
        }

        /**
         * Logs the message using default MIRLogger.
         */
        public final void log(){
            log(MIRLogger.getLogger(), null);
        }

        /**
         * Logs the message using MIRLogger.
         */
        public final void log(MIRLogger logger){
            log(logger, null);
        }

        /**
         * Logs the message using default MIRLogger.
         */
        public final void log(Throwable cause){
            log(MIRLogger.getLogger(), cause);
        }

        /**
         * Returns string used for logging
         */
        public final String getMessage(){
            return "[" + getGlobalCode() + "] " + createParameterizedText(new String[] {});
        }
    }

    /**
     * Passes null instead of a parameter array because its text has no placeholder to fill.
     */
    public static final MessageInstance ERR_NOT_IMPLEMENTED = new MessageInstance("8", "ERR_NOT_IMPLEMENTED", "Operation is not implemented.", null,"ERROR", null);

    /**
     * Declared before the static block so the list already exists when the block adds to it, since
     * Java runs static initializers in textual order.
     */
    private static final ArrayList<TextLiteral> ALL_LITERALS = new ArrayList<TextLiteral>();
    protected ArrayList<TextLiteral> listAllTextLiterals() { return ALL_LITERALS; }
    static {
        ALL_LITERALS.add(CANT_REMOVE_LOG_FILE);
        ALL_LITERALS.add(CANT_FIND_LOG_FILE);
        ALL_LITERALS.add(WRONG_LOG_HANDLE);
        ALL_LITERALS.add(WRONG_EVENT_TIMESTAMP);
        ALL_LITERALS.add(ERR_OPERATION_FAILED);
        ALL_LITERALS.add(ERR_NOT_IMPLEMENTED);
        // Runs last, after all six literals are added, so the list returned by listAllTextLiterals
        // is complete by then.
        new LOGS().loadLocalizations();
    }

}
