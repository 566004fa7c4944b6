/*
 * Callback telling the login flow whether the age-based limit applies.
 */
package com.dornebex.underAgeHealth;

public interface ILoginUnderAge {
    void isLoginLimit(boolean isLoginShow);
}
