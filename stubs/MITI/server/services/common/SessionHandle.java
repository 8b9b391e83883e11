/*
 * Stand-in for the server's session handle; the log service does not read it.
 */
package MITI.server.services.common;

public class SessionHandle
{
}
