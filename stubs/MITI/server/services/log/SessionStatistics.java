/*
 * Stand-in for the log service's SessionStatistics type.
 */
package MITI.server.services.log;

public class SessionStatistics
{
}
