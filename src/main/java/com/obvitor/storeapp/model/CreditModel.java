package com.obvitor.storeapp.model;

/**
 * The member's credit (purchase limit, -1 when there is no credit account) and debt (negative
 * is owed, zero or positive is a balance in the member's favour), from CREDIT_LINK.
 */
public class CreditModel {

    private int credit;
    private int debt;

    public CreditModel() {
    }

    public int getCredit() {
        return credit;
    }

    public int getDebt() {
        return debt;
    }
}
