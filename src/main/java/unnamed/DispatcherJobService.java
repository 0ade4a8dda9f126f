package unnamed;

/**
 * JobServiceHost under the name ChatJobTask reaches its callback type by
 * (DispatcherJobService.JobCallback).
 */
public abstract class DispatcherJobService extends JobServiceHost {
}
