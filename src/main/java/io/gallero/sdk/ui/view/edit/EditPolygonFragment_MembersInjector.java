/*
 * Writes an EditPolygonPresenter straight into an EditPolygonFragment's field; the private
 * constructor leaves only this static method.
 */
package io.gallero.sdk.ui.view.edit;

public final class EditPolygonFragment_MembersInjector {
  private EditPolygonFragment_MembersInjector() {
  }

  public static void injectEditPolygonPresenter(
      EditPolygonFragment instance, EditPolygonPresenter editPolygonPresenter) {
    instance.editPolygonPresenter = editPolygonPresenter;
  }
}
