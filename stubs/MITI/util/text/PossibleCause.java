/*
 * Stand-in for the message library's possible cause of a message; only passed along.
 */
package MITI.util.text;

public class PossibleCause
{
}
