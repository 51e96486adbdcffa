package sun.comm.cli.server.servlet;

/**
 * Base of the create tasks. doTask is Task's common setup; each subclass reads its
 * parameters, validates them and calls its create method itself.
 */
public abstract class CreateTask extends Task {
}
