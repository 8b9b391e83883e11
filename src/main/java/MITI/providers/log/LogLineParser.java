/*
 * SAX handler that fills one caller-supplied LogEvent from an XML log line: element attributes set
 * the thread id, code, level, stack trace and time, and character data becomes the event text. The
 * caller creates the event, runs the parse with this handler and then reads the filled event.
 */
package MITI.providers.log;

import MITI.messages.LogServiceProvider.LOGS;
import MITI.server.services.common.LogEvent;
import MITI.util.DateUtil;
import MITI.util.text.MessageLiteral;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LogLineParser extends DefaultHandler{
        private LogEvent event;
        /**
         * Upper bound for accepted event times, parsed once when the class loads.
         */
        private static final long MAX_LOG_EVENT_TIMESTAMP;

        static {
            Date date = DateUtil.parseUtcDate("2050-01-01T00:00:00Z");
            MAX_LOG_EVENT_TIMESTAMP = date.getTime();
        }

        public LogLineParser(LogEvent event){
            this.event = event;
        }

        /**
         * Each element start overwrites every attribute field, so with several elements the last
         * one's attributes win.
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
                event.setThreadId(atts.getValue("threadId"));
				event.setCode(atts.getValue("code"));
                event.setLevel(MessageLiteral.parseLevel(atts.getValue("type")));
                event.setStackTrace(atts.getValue("stackTrace"));
				String timestamp = atts.getValue("timestamp");
				if (timestamp != null && timestamp.length() > 0){
                    event.setTime(DateUtil.parseUtcDate(timestamp).getTime());
                    // Sanity check.
					if (event.getTime() < 0 || event.getTime() > MAX_LOG_EVENT_TIMESTAMP){
						// Times before the epoch or past the fixed bound are logged at DEBUG level
						// and replaced by the current time.
						LOGS.WRONG_EVENT_TIMESTAMP.log(atts.getValue("timestamp"));
						event.setTime(System.currentTimeMillis());
					}
				}
				else {
					// A missing or empty timestamp attribute takes the same path, so each parsed
					// event ends up with a time.
					LOGS.WRONG_EVENT_TIMESTAMP.log(atts.getValue("timestamp"));
					event.setTime(System.currentTimeMillis());
				}
        }

        public void characters (char ch[], int start, int length) throws SAXException{
                if (length <= 0){
                    return;
                }
                // SAX may deliver one text node in several chunks; appending each chunk keeps the
                // full text in order.
                String s = new String(ch, start, length);
                String current = event.getText();
                if (current == null){
                    event.setText(s);
                }
                else{
                    event.setText(current + s);
                }
        }
}
