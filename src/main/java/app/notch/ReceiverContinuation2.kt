package app.notch
