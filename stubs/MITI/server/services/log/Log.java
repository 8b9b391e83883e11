/*
 * Stand-in for the log service's Log type.
 */
package MITI.server.services.log;

public class Log
{
}
