/*
 * Stand-in for the SOAP server's message catalog; only the messages this project uses.
 */
package MITI.messages.SfCommon;

import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteral;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.ArrayList;

public class SFCM extends TextLiteralsCollection{

    private static final String PREFIX = "SFCM";
    public String getPrefix(){return PREFIX;}
    protected String getDocumentId(){return "SfCommon";}

    public static class MessageInstance_String extends MessageLiteral{

        public MessageInstance_String(String code, String name, String messageText, TextLiteralParameter[] arguments, String level, PossibleCause[] possibleCauses){
        	super(code, name, messageText, arguments, level, possibleCauses);
        }

        public String getGlobalCode(){return "SFCM_" + super.getGlobalCode();}

        /**
         * Returns string used for logging
         */
        public final String getMessage(String arg0){
            return "[" + getGlobalCode() + "] " + createParameterizedText(new String[] {arg0});
        }
    }

    public static final MessageInstance_String UNKNOWN_SERVICE = new MessageInstance_String("2", "UNKNOWN_SERVICE", "Unknown service call: {0}", new TextLiteralParameter[]{ new TextLiteralParameter("0", "String", "") },"ERROR", null);

    public static class MessageInstance extends MessageLiteral{

        public MessageInstance(String code, String name, String messageText, TextLiteralParameter[] arguments, String level, PossibleCause[] possibleCauses){
        	super(code, name, messageText, arguments, level, possibleCauses);
        }

        public String getGlobalCode(){return "SFCM_" + super.getGlobalCode();}

        /**
         * Returns string used for logging
         */
        public final String getMessage(){
            return "[" + getGlobalCode() + "] " + createParameterizedText(new String[] {});
        }
    }

    public static final MessageInstance SERVICE_ISNT_INITIALIZED = new MessageInstance("1", "SERVICE_ISNT_INITIALIZED", "Service is not initialized.", null,"ERROR", null);

    private static final ArrayList<TextLiteral> ALL_LITERALS = new ArrayList<TextLiteral>();
    protected ArrayList<TextLiteral> listAllTextLiterals() { return ALL_LITERALS; }
    static {
        ALL_LITERALS.add(SERVICE_ISNT_INITIALIZED);
        ALL_LITERALS.add(UNKNOWN_SERVICE);
        new SFCM().loadLocalizations();
    }

}
