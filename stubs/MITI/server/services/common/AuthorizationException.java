/*
 * Stand-in for the server's AuthorizationException.
 */
package MITI.server.services.common;

public class AuthorizationException extends Exception
{
}
