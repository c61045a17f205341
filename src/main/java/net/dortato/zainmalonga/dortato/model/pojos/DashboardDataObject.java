/*
 * Gson target for the dashboard response. Gson matches JSON keys to field names, so the
 * underscored names must stay as they are. A key missing from the JSON leaves its field at 0.
 */
package net.dortato.zainmalonga.dortato.model.pojos;

public class DashboardDataObject {
    /**
     * Held as an int, so a fractional amount in the JSON cannot be stored here.
     */
    private int balance ;
    private int clients_count ;
    private int cards_count ;
    private int orders_count ;
    private int withdrawals_count ;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * Getter and setter names keep the underscores of the fields they wrap.
     */
    public int getClients_count() {
        return clients_count;
    }

    public void setClients_count(int clients_count) {
        this.clients_count = clients_count;
    }

    public int getCards_count() {
        return cards_count;
    }

    public void setCards_count(int cards_count) {
        this.cards_count = cards_count;
    }

    public int getOrders_count() {
        return orders_count;
    }

    public void setOrders_count(int orders_count) {
        this.orders_count = orders_count;
    }

    public int getWithdrawals_count() {
        return withdrawals_count;
    }

    public void setWithdrawals_count(int withdrawals_count) {
        this.withdrawals_count = withdrawals_count;
    }
}
