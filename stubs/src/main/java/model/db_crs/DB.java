/* Stand-in for the system model's DB (not the real library): the repository database by its
   connect descriptor. */
package model.db_crs;

public class DB {

    private final String connectionString;

    public DB(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getConnectionString() {
        return connectionString;
    }
}
