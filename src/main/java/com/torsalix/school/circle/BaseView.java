/*
 * Callbacks for reporting an error and showing or hiding a titled loading indicator.
 */
package com.torsalix.school.circle;

public interface BaseView {
    void showError(String msg);

    void showLoading(String title);

    void hideLoading();
}
