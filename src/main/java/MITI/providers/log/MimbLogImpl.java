/*
 * Serves the Log service API by mapping each integer log file handle to the MIMB service's string
 * log handle and delegating reads and deletion to LogServiceProvider. The MimbServiceProvider is
 * looked up by name through Uddi on every call and asked for the handle, or for the log file
 * itself when writing. Written events go straight into that file as XML in append mode. Each
 * delegating method turns ServiceFaultException and IOException into a LogException carrying the
 * ERR_OPERATION_FAILED text with the cause's message, and the two statistics calls throw with
 * ERR_NOT_IMPLEMENTED.
 */
package MITI.providers.log;

import MITI.messages.LogServiceProvider.LOGS;
import MITI.providers.mimb.MimbServiceProvider;
import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.LogEvent;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.log.Log;
import MITI.server.services.log.LogException;
import MITI.server.services.log.OperationStatus;
import MITI.server.services.log.RepositoryObjectRecord;
import MITI.server.services.log.SessionStatistics;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.Uddi;
import MITI.util.log.XmlLogEventHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class MimbLogImpl extends Log{

    /**
     * Reader used for every log query and for deletion; supplied at construction and never
     * replaced.
     */
    private LogServiceProvider logServiceProvider;

    public MimbLogImpl(LogServiceProvider logServiceProvider){
        this.logServiceProvider = logServiceProvider;
    }

    /**
     * Resolved on each call rather than cached; the cast throws ClassCastException, which none of
     * the catch blocks handle, if the registered object has another type.
     */
    private MimbServiceProvider getMimbService(){
        return (MimbServiceProvider) Uddi.getServiceProvider("MimbServiceProvider");
    }


    public LogEvent[] getEventsPage(SessionHandle sessionHandle, int logFileHandle, int level, int start, int count) throws RemoteException, LogException, AuthenticationException{

        try{
            MimbServiceProvider mimbService = getMimbService();
            // The integer handle becomes its decimal string, e.g. 42 becomes "42", since the MIMB
            // service takes string keys.
            String logHandle = mimbService.getLogHandle(Integer.toString(logFileHandle));
            ArrayList<LogEvent> events = new ArrayList<LogEvent>();
            // Passes start as the second argument and zero as the third; events are collected into
            // the list and then copied into an exactly sized array.
            logServiceProvider.getLogLines(logHandle, start, 0, count, level, events);
            LogEvent[] result = new LogEvent[events.size()];
            events.toArray(result);
            return result;
          }catch(ServiceFaultException e){
            // Both exception types are wrapped the same way, keeping the original exception as the
            // cause.
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }catch(IOException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
          }
    }




    public LogEvent[] getNextEvents(SessionHandle sessionHandle, int logFileHandle, int level, long start, int count) throws RemoteException, LogException, AuthenticationException, AuthorizationException{

            try{
                MimbServiceProvider mimbService = getMimbService();
                String logHandle = mimbService.getLogHandle(Integer.toString(logFileHandle));
                ArrayList<LogEvent> events = new ArrayList<LogEvent>();
                // Here the long start goes in as the third argument with zero as the second, the
                // reverse of getEventsPage.
                logServiceProvider.getLogLines(logHandle, 0, start, count, level, events);
                LogEvent[] result = new LogEvent[events.size()];
                events.toArray(result);
                return result;
              }catch(ServiceFaultException e){
                throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
            }catch(IOException e){
                throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
              }
        }

        public int getEventPosition(SessionHandle sessionHandle, int logFileHandle, int level, long start) throws RemoteException, LogException, AuthenticationException, AuthorizationException{
            try{
                MimbServiceProvider mimbService = getMimbService();
                String logHandle = mimbService.getLogHandle(Integer.toString(logFileHandle));
                // The provider's position is returned unchanged; only the exception types are
                // translated.
                return logServiceProvider.getLogEventPosition(logHandle, start, level);
              }catch(ServiceFaultException e){
                throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
            }catch(IOException e){
                throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
              }
        }




    public int getEventsCount(SessionHandle sessionHandle, int logFileHandle, int level) throws RemoteException, LogException, AuthenticationException{
        try{
            MimbServiceProvider mimbService = getMimbService();
            String logHandle = mimbService.getLogHandle(Integer.toString(logFileHandle));
            // The count for the given level comes straight from the provider.
            return logServiceProvider.getLogLinesCount(logHandle, level);
          }catch(ServiceFaultException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }catch(IOException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }
    }



    public OperationStatus getOperationStatus(SessionHandle sessionHandle, int logFileHandle, int level, long offset, int count, int executionId) throws RemoteException, LogException, AuthenticationException, AuthorizationException{
            try{
                MimbServiceProvider mimbService = getMimbService();
                String logHandle = mimbService.getLogHandle(Integer.toString(logFileHandle));
                // Completion is checked with executionId as well as the handle, while success is
                // checked by handle only.
                boolean fCompleted = mimbService.isMimbProcessCompleted(Integer.toString(logFileHandle), executionId);
                boolean fSuccessfull = mimbService.isMimbProcessSuccessful(Integer.toString(logFileHandle));
                ArrayList<LogEvent> events = new ArrayList<LogEvent>();
                // The boolean returned by getLogLines is what setThereMoreLogEvents receives
                // below.
                boolean hasYet = logServiceProvider.getLogLines(logHandle, 0, offset, count, level, events);
                OperationStatus result = new OperationStatus();

                LogEvent[] resultEvents = new LogEvent[events.size()];
                events.toArray(resultEvents);
                result.setLogEvents(resultEvents);
                result.setOperationId(logFileHandle);
                result.setThereMoreLogEvents(hasYet);
                // 3 = successful, 2 = unsuccessful, 1 = in progress
                if(fCompleted){
                    if(fSuccessfull){
                        result.setStatusCode((short) 3);
                    }else{
                        result.setStatusCode((short) 2);
                    }

                }else{
                    result.setStatusCode((short) 1);

                }
                return result;
              }catch(ServiceFaultException e){
                throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
            }catch(IOException e){
                throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
            }
    }




    public void logEvents(SessionHandle sessionHandle, int logFileHandle, LogEvent[] events) throws RemoteException, LogException, AuthenticationException{
        try{
            MimbServiceProvider mimbService = getMimbService();
            // Writing uses the File from the MIMB service rather than the string handle that the
            // read methods use.
            File logFile = mimbService.getLogFile(Integer.toString(logFileHandle));
            // The true flag opens the file in append mode, so new events follow the existing ones,
            // and FileOutputStream creates the file if it does not exist.
            OutputStream os = new BufferedOutputStream(new FileOutputStream( logFile, true));

            try{

                // Events are written in array order; an empty array still opens and closes the
                // file without writing anything.
                for(int i = 0; i < events.length; i++){
                    XmlLogEventHandler.writeLogEventXml(events[i], os);
                }
                os.flush();
            }finally{
                os.close();
            }
        }catch(ServiceFaultException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }catch(IOException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }
    }






    public void purgeLogEvents(SessionHandle sessionHandle, int logFileHandle) throws RemoteException, LogException{
        try{
            MimbServiceProvider mimbService = getMimbService();
            String logHandle = mimbService.getLogHandle(Integer.toString(logFileHandle));
            // Deletion is fully delegated; nothing is returned to show whether a file existed.
            logServiceProvider.deleteLogFile(logHandle);
        }catch(ServiceFaultException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }catch(IOException e){
            throw new LogException(LOGS.ERR_OPERATION_FAILED.getMessage(e.getMessage()), e);
        }
    }

    public void flush() throws RemoteException, LogException, AuthenticationException{
            // Nothing stays buffered between calls, because logEvents flushes and closes its
            // stream each time.
            return;
    }



        public SessionStatistics[] getUserStatistics(SessionHandle sessionHandle, long startTime, long endTime) throws RemoteException, LogException, AuthenticationException, AuthorizationException{
                // Both statistics methods always throw LogException with the ERR_NOT_IMPLEMENTED
                // message, whose text takes no arguments.
                throw new LogException(LOGS.ERR_NOT_IMPLEMENTED.getMessage());
        }
        public RepositoryObjectRecord getRepositoryObjectsStatistic(SessionHandle sessionHandle, int operationId) throws RemoteException, AuthorizationException, AuthenticationException, LogException{
                throw new LogException(LOGS.ERR_NOT_IMPLEMENTED.getMessage());
        }
}
