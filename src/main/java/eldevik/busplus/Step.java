/*
 * Abstract unit of work with a priority and an order; subclasses implement execute.
 */
package eldevik.busplus;

public abstract class Step {

    public final int priority;
    public final int order;

    public Step(int priority, int order) {
        this.priority = priority;
        this.order = order;
    }
    public abstract void execute(StepContext context);
}
