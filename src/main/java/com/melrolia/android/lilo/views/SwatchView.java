package com.melrolia.android.lilo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.enums.Color;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_swatch)
public class SwatchView extends FrameLayout {

  /** Data fields **/
  private Color color;

  /** UI components **/
  @ViewById(R.id.iv_selector)
  ImageView selector;

  @ViewById(R.id.v_swatch_color)
  View swatch;

  public SwatchView(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public SwatchView(Context context) {
      super(context);
  }

  @AfterViews
  void initialize() {
  }

  public ImageView getSelector() {
    return selector;
  }

  public Color getColor() {
    return color;
  }

  /**
   * Sets the color of this swatch.
   *
   * @param color the color
   */
  public void setColor(Color color) {
    this.color = color;
    // Throws if color is null, or if views are not bound yet, since swatch is set only after
    // inflation.
    swatch.setBackgroundColor(color.getColor());
  }

  /**
   * Shows the selector image only while this swatch is selected.
   *
   * @param selected whether the swatch is selected
   */
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    // INVISIBLE, unlike GONE, keeps the selector's space, so the swatch keeps its size when
    // selection changes. The selector is null until views are bound.
    selector.setVisibility(selected ? View.VISIBLE : INVISIBLE);
  }
}
