/*
 * Stand-in for the log service's RepositoryObjectRecord type.
 */
package MITI.server.services.log;

public class RepositoryObjectRecord
{
}
