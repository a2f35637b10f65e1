/*
 * Gives CommandHandler implementations a required category that groups them for clearing. Equality
 * and hash code depend only on the runtime class and the category.
 */
package unnamed;

/**
 * CommandHandlerBase used as abstract super class of CommandHandler, contain the category of
 * a CommandHandler, by which handlers can be cleared together.
 *
 */
public abstract class CommandHandlerBase implements CommandHandler {

    private String category;

    public CommandHandlerBase(String category) {
        // A null category is rejected, because the category is the key used to register and clear
        // handlers.
        if (category == null) {
            throw new IllegalArgumentException("invalid CommandHandler category");
        }

        this.category = category;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public int hashCode() {
        // Hashes the category alone, which stays consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so subclasses with the same category are never equal. Two
        // instances of one class with the same category are equal even if their other state
        // differs.
        if (getClass() != obj.getClass())
            return false;
        CommandHandlerBase other = (CommandHandlerBase) obj;
        if (category == null) {
            if (other.category != null)
                return false;
        } else if (!category.equals(other.category))
            return false;
        return true;
    }
}
