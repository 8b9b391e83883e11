/*
 * Stand-in for the server's AuthenticationException.
 */
package MITI.server.services.common;

public class AuthenticationException extends Exception
{
}
