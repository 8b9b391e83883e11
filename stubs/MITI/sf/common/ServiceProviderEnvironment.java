/*
 * Stand-in for what the SOAP server hands to a provider at init; nothing reads it.
 */
package MITI.sf.common;

public class ServiceProviderEnvironment
{
}
