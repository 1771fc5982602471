/*
 * Steps the value kept in values[0] by 20 and then runs onChange. Direction 0 lowers it with a
 * floor of 80, and any other direction raises it with a ceiling of 320. Anyone holding the same
 * array sees the new value.
 */
package com.garlalio.internal;

import android.view.View;

public final class StepClickListener implements View.OnClickListener {
    public final int[] values;

    public final Runnable onChange;

    public final int direction;

    public StepClickListener(int[] numArray, Runnable runnable, int number) {
        this.direction = number;
        this.values = numArray;
        this.onChange = runnable;
    }

    @Override
    public final void onClick(View view) {

        switch (this.direction) {

            case 0: {

                int[] values = this.values;

                // Clamped at 80: 90 becomes 80, not 70.
                values[0] = Math.max(80, values[0] - 20);

                this.onChange.run();

                return;

            }

            default: {

                int[] values = this.values;

                // Clamped at 320: 310 becomes 320, not 330.
                values[0] = Math.min(320, values[0] + 20);

                this.onChange.run();

                return;

            }

        }

    }

}
